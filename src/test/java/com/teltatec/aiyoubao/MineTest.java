package com.teltatec.aiyoubao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.teltatec.aiyoubao.base.DownloadService;
import com.teltatec.aiyoubao.base.EditDialog;
import com.teltatec.aiyoubao.base.UpDialog;
import com.teltatec.aiyoubao.ui.ActivityAbout;
import com.teltatec.aiyoubao.ui.ActivityChangeLoginPwd;
import com.teltatec.aiyoubao.ui.ActivityChangeOK;
import com.teltatec.aiyoubao.ui.ActivityChangePhone;
import com.teltatec.aiyoubao.ui.ActivityChangePhoneTwo;
import com.teltatec.aiyoubao.ui.ActivityForGetPwd;
import com.teltatec.aiyoubao.ui.ActivityGeRen;
import com.teltatec.aiyoubao.ui.ActivitySet;
import com.teltatec.aiyoubao.ui.ActivityXyWeb;
import com.teltatec.aiyoubao.ui.Fragment_three;
import com.teltatec.aiyoubao.ui.Activity_Up_Pic;
import com.teltatec.aiyoubao.ui.LoginActivity;
import com.teltatec.aiyoubao.ui.MainActivity;
import com.teltatec.aiyoubao.ui.MessageDetailsActivity;
import com.teltatec.aiyoubao.ui.MessageListActivity;
import com.teltatec.aiyoubao.util.BadgeView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import stubserver.PlayerApi;
import stubserver.StubServer;

/** The 我的 tab: profile, nickname, avatar, phone, login password, messages, about and update, call, logout. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private static final String PHONE = "13800000000";

    @Rule
    public final Backend backend = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs in, opens MainActivity and its 我的 tab, and waits for the profile. */
    private MainActivity mine() throws Exception {
        backend.signIn(PHONE, "abcd1234");
        return open();
    }

    /**
     * Opens the tab for whoever is already signed in, so a test can check what a fresh start shows
     * after a change.
     */
    private MainActivity open() {
        MainActivity main = Ui.launch(MainActivity.class);
        Ui.click(main, R.id.line_wode);
        // The masked phone appears only once the profile reply is bound, so it marks the tab as
        // loaded.
        backend.waitFor(() -> Ui.text(main, R.id.txt_uname).startsWith("138****"));
        return main;
    }

    private ActivityGeRen geRen(MainActivity main) {
        Ui.click(main, R.id.rela_geren);
        ActivityGeRen geRen = Ui.follow(main, ActivityGeRen.class);
        Ui.idleFor(200);
        backend.waitFor(() -> Ui.text(geRen, R.id.txt_phone).startsWith("138****"));
        return geRen;
    }

    /**
     * Posts straight to the login endpoint, bypassing the UI, and returns the envelope's code: the
     * asserts expect 200 when accepted and 400 when refused.
     */
    private int login(String phone, String password) throws Exception {
        return new JSONObject(backend.post(ServerApi.login, new JSONObject()
                .put("phone", phone).put("password", password).toString())).getInt("code");
    }

    /**
     * Pixels from a fixed seed give the same bytes every run, and noise compresses badly, so a
     * 1600×1200 image stays large and the size check after compression means something.
     */
    private static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) img.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** Waits for the downloaded avatar: Glide's circle-cropped bitmap fills the view (the default one would not). */
    private void waitForAvatar(Activity activity) {
        ImageView head = activity.findViewById(R.id.img_head);
        backend.waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == head.getWidth());
    }

    /** Waits for a picture code newer than the given one. */
    private String captchaAfter(String before) {
        // A null argument accepts the first code fetched; otherwise only a changed value counts,
        // proving a new picture was fetched rather than the old answer reused.
        backend.waitFor(() -> backend.player().latestCaptcha() != null && !backend.player().latestCaptcha().equals(before));
        return backend.player().latestCaptcha();
    }

    private Dialog latestDialog(Class<? extends Dialog> type) {
        // The type is checked as well, since an earlier dialog of another kind may still be the
        // latest one.
        backend.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void profileShowsMaskedPhoneNicknameRealNameUnreadDotAndAvatar() throws Exception {
        // The user is edited before sign-in so that the first profile reply already holds these
        // values.
        PlayerApi.User user = backend.player().user(PHONE);
        user.nickname = "小游";
        user.realNameStatus = 1;
        backend.player().files.put("head.jpg", jpeg(40, 40));
        user.headUrl = "head.jpg";
        PlayerApi.Message message = new PlayerApi.Message();
        message.source = "2";
        message.title = "登录密码已修改";
        message.alert = "您修改了登录密码";
        user.messages.add(message);

        MainActivity main = mine();
        assertEquals("138****0000", Ui.text(main, R.id.txt_uname));
        assertEquals("小游", Ui.text(main, R.id.txt_nikename));
        assertEquals("已认证", Ui.text(main, R.id.txt_real_status));
        // The unread message added above is what turns the dot on.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_top_dot).getVisibility());
        waitForAvatar(main);
        // The tab's view is built again while the fragment lives on.
        Fragment three = main.getSupportFragmentManager().findFragmentByTag(Fragment_three.class.getName());
        // commitNow runs each step at once, so the view is destroyed and rebuilt before the
        // personal screen is opened from it.
        main.getSupportFragmentManager().beginTransaction().detach(three).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(three).commitNow();

        assertEquals("138****0000", Ui.text(geRen(main), R.id.txt_phone));
    }

    @Test
    public void nicknameIsUpdatedAndAnEmptyOneRefused() throws Exception {
        MainActivity main = mine();
        // 编辑 is what shows while the user has no nickname.
        assertEquals("编辑", Ui.text(main, R.id.txt_nikename));
        Ui.click(main, R.id.txt_nikename);
        EditDialog dialog = (EditDialog) latestDialog(EditDialog.class);
        dialog.edit_input.setText("");
        dialog.txt_ok.performClick();
        assertEquals("请输入昵称", Ui.lastToast());
        // An empty nickname is refused on the spot and the dialog stays open.
        assertTrue(dialog.isShowing());

        dialog.edit_input.setText("游侠");
        dialog.txt_ok.performClick();
        backend.waitFor(() -> !dialog.isShowing());
        assertEquals("游侠", Ui.text(main, R.id.txt_nikename));
        // Checking the backend's record shows that the change reached the server, not just the
        // label.
        assertEquals("游侠", backend.player().user(PHONE).nickname);
    }

    @Test
    public void avatarFromTheCameraIsCompressedUploadedAndShown() throws Exception {
        ActivityGeRen geRen = geRen(mine());
        Ui.click(geRen, R.id.rela_head);
        // Built through a controller rather than Ui.follow so that the screen can be recreated
        // below.
        ActivityController<Activity_Up_Pic> controller = Robolectric.buildActivity(Activity_Up_Pic.class,
                shadowOf(geRen).getNextStartedActivity()).setup();
        Ui.click(controller.get(), R.id.rela_paizhao);
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen is built again while the camera app is in front.
        Activity_Up_Pic upPic = controller.recreate().get();
        // The output Uri was chosen before the recreate; the rebuilt screen must still find the
        // photo by that file name.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = jpeg(1600, 1200);
        // Writes the photo where the camera app would, under the external cache dir, named after
        // the Uri's last segment.
        Files.write(new File(upPic.getExternalCacheDir(), output.getLastPathSegment()).toPath(), photo);
        // No data Intent is passed: the screen has to read the photo from the file it named, not
        // from the result.
        shadowOf(upPic).callOnActivityResult(101, Activity.RESULT_OK, null);
        backend.waitFor(upPic::isFinishing);

        PlayerApi.User user = backend.player().user(PHONE);
        byte[] uploaded = backend.player().files.get(user.headUrl);
        // Noise at 1600×1200 compresses poorly, so a smaller upload shows that the app
        // recompressed it.
        assertTrue(uploaded.length < photo.length);
        // The uploaded file's name is also kept locally as head_id; the reopened tab must then
        // show the avatar.
        assertEquals(user.headUrl, SPUtils.getInstance().getString("head_id"));
        waitForAvatar(open());
    }

    @Test
    public void avatarFromTheGalleryIsUploaded() throws Exception {
        ActivityGeRen geRen = geRen(mine());
        Ui.click(geRen, R.id.rela_head);
        Activity_Up_Pic upPic = Ui.follow(geRen, Activity_Up_Pic.class);
        Ui.click(upPic, R.id.rela_xiangce);
        Intent picker = shadowOf(upPic).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        byte[] photo = jpeg(60, 60);
        File picked = new File(app.getFilesDir(), "picked.jpg");
        Files.write(picked.toPath(), photo);
        // receiveResult matches the picker Intent to its request code, so the screen takes it as
        // the answer to its own request.
        shadowOf(upPic).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        backend.waitFor(upPic::isFinishing);
        // At 60×60 the picked picture is uploaded unchanged, byte for byte.
        assertArrayEquals(photo, backend.player().files.get(backend.player().user(PHONE).headUrl));

        // A reply without the file's name: the dialog closes and the screen stays for another try.
        backend.server().route("/p3/file/upload", req -> StubServer.Reply.fail(500, "服务器异常"));
        Ui.click(geRen, R.id.rela_head);
        Activity_Up_Pic again = Ui.follow(geRen, Activity_Up_Pic.class);
        Ui.click(again, R.id.rela_xiangce);
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        backend.waitFor(() -> "上传失败".equals(Ui.lastToast()));
        // The progress dialog is closed on failure as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(again.isFinishing());
    }

    @Test
    public void changedPhoneLogsOutAndTheNewNumberLogsIn() throws Exception {
        MainActivity main = mine();
        ActivityGeRen geRen = geRen(main);
        Ui.click(geRen, R.id.rela_phone);
        ActivityChangePhone one = Ui.follow(geRen, ActivityChangePhone.class);
        // Null accepts the code fetched when this screen opened.
        String captcha = captchaAfter(null);
        Ui.type(one, R.id.edit_phone, "13900000000");
        Ui.type(one, R.id.edit_tpyzm, captcha);
        Ui.click(one, R.id.txt_send_msg);
        backend.waitFor(() -> backend.player().lastSms("13900000000") != null);
        Ui.type(one, R.id.edit_yzm, backend.player().lastSms("13900000000"));
        Ui.click(one, R.id.txt_next);
        // The next step starts only after the backend accepts the SMS code, so the wait is on the
        // started activity.
        backend.waitFor(() -> shadowOf(one).peekNextStartedActivity() != null);

        ActivityChangePhoneTwo two = Ui.follow(one, ActivityChangePhoneTwo.class);
        // Step two verifies the current number, shown masked.
        assertEquals("138****0000", Ui.text(two, R.id.edit_phone));
        // Step two fetches its own picture code; the first one no longer counts.
        Ui.type(two, R.id.edit_tpyzm, captchaAfter(captcha));
        Ui.click(two, R.id.txt_send_msg);
        backend.waitFor(() -> backend.player().lastSms(PHONE) != null);
        Ui.type(two, R.id.edit_yzm, backend.player().lastSms(PHONE));
        Ui.click(two, R.id.txt_next);
        backend.waitFor(two::isFinishing);
        // Finishing step two closes step one as well.
        assertTrue(one.isFinishing());

        ActivityChangeOK ok = Ui.follow(two, ActivityChangeOK.class);
        assertEquals("设置成功", Ui.text(ok, R.id.txt_tis));
        Ui.click(ok, R.id.txt_ok);
        // Confirming signs out: MainActivity closes and the stored token is emptied.
        assertTrue(main.isFinishing());
        assertEquals("", SPUtils.getInstance().getString("accessToken"));
        LoginActivity login = Ui.follow(ok, LoginActivity.class);
        Ui.type(login, R.id.edit_phone, "13900000000");
        Ui.type(login, R.id.edit_pwd, "abcd1234");
        Ui.click(login, R.id.txt_login_bt);
        backend.waitFor(login::isFinishing);
        Ui.follow(login, MainActivity.class);
        // The password is unchanged, so the old number being refused shows that only the number
        // moved.
        assertEquals(400, login(PHONE, "abcd1234"));
    }

    /**
     * Reaches the change-password screen through 我的 and 设置.
     */
    private ActivityChangeLoginPwd changeLoginPwd() throws Exception {
        MainActivity main = mine();
        Ui.click(main, R.id.rela_set);
        ActivitySet set = Ui.follow(main, ActivitySet.class);
        Ui.click(set, R.id.rela_login_pwd);
        return Ui.follow(set, ActivityChangeLoginPwd.class);
    }

    @Test
    public void changedLoginPasswordLogsInAndTheOldOneDoesNot() throws Exception {
        ActivityChangeLoginPwd change = changeLoginPwd();
        Ui.type(change, R.id.edit_pwd_o, "abcd1234");
        Ui.type(change, R.id.edit_pwd1, "abcd5678");
        Ui.type(change, R.id.edit_pwd2, "abcd5678");
        Ui.click(change, R.id.txt_login_bt);
        backend.waitFor(change::isFinishing);
        assertEquals(200, login(PHONE, "abcd5678"));
        // After the change the old password must be refused.
        assertEquals(400, login(PHONE, "abcd1234"));
    }

    /** Opens the reset screen and has the RESET_PASSWORD code sent. */
    private ActivityForGetPwd forgetPwd(ActivityChangeLoginPwd change) {
        Ui.click(change, R.id.txt_forget_pwd);
        ActivityForGetPwd forget = Ui.follow(change, ActivityForGetPwd.class);
        assertEquals("138****0000", Ui.text(forget, R.id.txt_phone));
        Ui.type(forget, R.id.edit_tpyzm, captchaAfter(null));
        Ui.click(forget, R.id.txt_send_msg);
        // The toast follows the send, so lastSms holds this code by the time the caller reads it.
        backend.waitFor(() -> "验证码已发送".equals(Ui.lastToast()));
        return forget;
    }

    @Test
    public void forgottenLoginPasswordIsResetBySms() throws Exception {
        ActivityChangeLoginPwd change = changeLoginPwd();
        ActivityForGetPwd forget = forgetPwd(change);
        Ui.type(forget, R.id.edit_yzm, backend.player().lastSms(PHONE));
        Ui.type(forget, R.id.edit_pwd1, "abcd5678");
        Ui.type(forget, R.id.edit_pwd2, "abcd5678");
        Ui.click(forget, R.id.txt_next);
        backend.waitFor(forget::isFinishing);
        // Resetting also closes the change screen behind it.
        assertTrue(change.isFinishing());
        assertEquals(200, login(PHONE, "abcd5678"));
        assertEquals(400, login(PHONE, "abcd1234"));
    }

    @Test
    public void theTwoNewPasswordsMustMatch() throws Exception {
        ActivityChangeLoginPwd change = changeLoginPwd();
        Ui.type(change, R.id.edit_pwd_o, "abcd1234");
        Ui.type(change, R.id.edit_pwd1, "abcd5678");
        Ui.type(change, R.id.edit_pwd2, "abcd5679");
        Ui.click(change, R.id.txt_login_bt);
        // The mismatch is caught locally: the toast is there right after the click, with no wait.
        assertEquals("两次密码不一致", Ui.lastToast());
        assertFalse(change.isFinishing());

        ActivityForGetPwd forget = forgetPwd(change);
        Ui.type(forget, R.id.edit_yzm, backend.player().lastSms(PHONE));
        Ui.type(forget, R.id.edit_pwd1, "abcd5678");
        Ui.type(forget, R.id.edit_pwd2, "abcd5679");
        Ui.click(forget, R.id.txt_next);
        backend.waitFor(() -> "两次密码不一致".equals(Ui.lastToast()));
        assertFalse(forget.isFinishing());
        // Neither mismatch changed the password.
        assertEquals(200, login(PHONE, "abcd1234"));
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        ActivityForGetPwd forget = forgetPwd(changeLoginPwd());
        String code = backend.player().lastSms(PHONE);
        // Picks a code that surely differs from the one sent.
        Ui.type(forget, R.id.edit_yzm, code.equals("000000") ? "111111" : "000000");
        Ui.type(forget, R.id.edit_pwd1, "abcd5678");
        Ui.type(forget, R.id.edit_pwd2, "abcd5678");
        Ui.click(forget, R.id.txt_next);
        backend.waitFor(() -> "短信验证码错误".equals(Ui.lastToast()));
        assertFalse(forget.isFinishing());
        assertEquals(200, login(PHONE, "abcd1234"));
    }

    @Test
    public void messagesListTheTypesThenTheMessagesOfOne() throws Exception {
        backend.signIn(PHONE, "abcd1234");
        // Changing the password through the API creates the account notice the list is expected to
        // show.
        JSONObject change = new JSONObject().put("originalPassword", "abcd1234")
                .put("password", "abcd5678").put("repeatPassword", "abcd5678");
        backend.post(ServerApi.updatePassword, change.toString());
        MainActivity main = open();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_top_dot).getVisibility());
        Ui.click(main, R.id.mine_message_layout);
        // Built through a controller so that it can be paused and resumed at the end.
        ActivityController<MessageListActivity> controller =
                Robolectric.buildActivity(MessageListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MessageListActivity list = controller.get();
        RecyclerView types = list.findViewById(R.id.recycler_view);
        // A single type row: only account notices exist.
        backend.waitFor(() -> types.getChildCount() == 1);
        assertTrue(Ui.texts(types).contains("账户通知"));
        assertEquals(1, badges(types.getChildAt(0)));
        types.getChildAt(0).findViewById(R.id.message_type_layout).performClick();

        MessageDetailsActivity details = Ui.follow(list, MessageDetailsActivity.class);
        RecyclerView rows = details.findViewById(R.id.recycler_view);
        backend.waitFor(() -> rows.getChildCount() == 2);
        assertTrue(Ui.texts(rows).contains("登录密码已修改"));
        assertTrue(Ui.texts(rows).contains(PHONE));
        // Opening the type's messages marks them read on the server.
        assertEquals(0, backend.player().user(PHONE).unreadNum());
        // Resuming reloads the types, so the cleared unread count removes the badge.
        controller.pause().resume();
        backend.waitFor(() -> badges(types.getChildAt(0)) == 0);
    }

    /** The badges bound to a message type row's icon (they sit in its parent's overlay). */
    private static int badges(View row) {
        ViewGroup host = (ViewGroup) row.findViewById(R.id.message_image).getParent();
        // The badges live in the overlay's view, whose getter is not public, so it is reached by
        // reflection.
        ViewGroup overlay = ReflectionHelpers.callInstanceMethod(host.getOverlay(), "getOverlayView");
        int n = 0;
        for (int i = 0; i < overlay.getChildCount(); i++) if (overlay.getChildAt(i) instanceof BadgeView) n++;
        return n;
    }

    @Test
    public void aboutShowsVersionIntroAndAgreementsAndUpdatesFromTheStandIn() throws Exception {
        MainActivity main = mine();
        Ui.click(main, R.id.rela_about);
        ActivityAbout about = Ui.follow(main, ActivityAbout.class);
        assertEquals("V1.0", Ui.text(about, R.id.txt_ver));
        Ui.click(about, R.id.rela_gnjs);
        Dialog intro = latestDialog(Dialog.class);
        intro.findViewById(R.id.txt_ok).performClick();
        assertFalse(intro.isShowing());

        Ui.click(about, R.id.about_private_agreement);
        ActivityXyWeb web = Ui.follow(about, ActivityXyWeb.class);
        assertEquals("隐私政策", Ui.text(web, R.id.txt_xieyi));
        // Robolectric's WebView renders nothing, so the URL it was given is fetched to check the
        // page.
        assertTrue(backend.get(loadedUrl(web)).contains("隐私政策"));
        LoginActivity login = Ui.launch(LoginActivity.class);
        Ui.click(login, R.id.login_user_agreemen);
        web = Ui.follow(login, ActivityXyWeb.class);
        assertEquals("服务协议", Ui.text(web, R.id.txt_xieyi));
        assertTrue(backend.get(loadedUrl(web)).contains("服务协议"));

        // With versionNum 2 the check offers an update; with the default value the test below gets
        // 已是最新版 instead.
        backend.player().versionNum = 2;
        backend.player().des = "修复了已知问题";
        Ui.click(about, R.id.rela_shengji);
        UpDialog up = (UpDialog) latestDialog(UpDialog.class);
        assertEquals("修复了已知问题", up.txt_des.getText().toString());
        up.findViewById(R.id.txt_ok).performClick();
        // Robolectric records the service start but does not run it, so the service is built and
        // started by hand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Only the file name is compared, so the check holds whether the install Intent carries a
        // file or a content Uri.
        assertEquals(Uri.fromFile(new File(app.getExternalCacheDir(), "Apk/aiyoubao.apk")).getLastPathSegment(),
                install.getData().getLastPathSegment());
        try (ZipFile apk = new ZipFile(new File(app.getExternalCacheDir(), "Apk/aiyoubao.apk"))) {
            // The downloaded file must be a real archive; version.txt marks the one the backend
            // served.
            assertNotNull(apk.getEntry("version.txt"));
        }
    }

    private static String loadedUrl(ActivityXyWeb web) {
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void upToDateVersionShowsNoUpdateDialog() throws Exception {
        MainActivity main = mine();
        Ui.click(main, R.id.rela_about);
        ActivityAbout about = Ui.follow(main, ActivityAbout.class);
        Ui.click(about, R.id.rela_shengji);
        backend.waitFor(() -> "已是最新版".equals(Ui.lastToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpDialog);
    }

    @Test
    public void mainOffersANewVersionOnStartAndAForcedOnesCancelLeavesTheApp() throws Exception {
        backend.player().versionNum = 2;
        backend.player().isForceUpdate = "1";
        backend.signIn(PHONE, "abcd1234");
        Ui.launch(MainActivity.class);
        UpDialog up = (UpDialog) latestDialog(UpDialog.class);
        // Cancelling a forced update calls System.exit; a manager that throws on exit records the
        // status and keeps the test JVM alive.
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Every other check is allowed, or ordinary calls during the click would fail.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            up.findViewById(R.id.txt_quxiao).performClick();
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally so later tests run with the JVM's own manager.
            System.setSecurityManager(before);
        }
        // 0 means exit was called with status 0; -1 would mean it was never called.
        assertEquals(0, status[0]);
    }

    @Test
    public void customerServiceCallsOnceCallPhoneIsGrantedAndSaysSoWhenRefused() throws Exception {
        MainActivity main = mine();
        Ui.click(main, R.id.rela_client);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Drops anything the click started, so the null check below sees only what follows the
        // refusal.
        shadowOf(main).getNextStartedActivity();
        // Robolectric shows no prompt, so the denial is delivered by hand.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("获取拨打电话权限失败", Ui.lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once granted, the click calls straight away without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Ui.click(main, R.id.rela_client);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:000-00000000", call.getDataString());
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() throws Exception {
        MainActivity main = mine();
        Ui.click(main, R.id.txt_login_out);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.rela_tuichu).performClick();
        assertEquals("", SPUtils.getInstance().getString("accessToken"));
        assertEquals("", SPUtils.getInstance().getString("userdata"));
        assertTrue(main.isFinishing());
        Ui.follow(main, LoginActivity.class);
    }
}
