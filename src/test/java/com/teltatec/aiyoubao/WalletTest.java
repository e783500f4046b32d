/*
 * Robolectric tests for the wallet tab and the screens it opens: balance refresh, forced sign-out,
 * maintenance, withdrawal, transaction records and the complaint form. Each test signs in through
 * the Backend rule and changes the stub's user records directly: balance, cards, pay password and
 * session-end code. It then drives MainActivity and its follow-on screens with Ui helpers and
 * touch drags, and checks both the screen texts and the stub's records. Some records are made by
 * posting JSON straight to ServerApi endpoints, skipping the UI. TemporaryFolder holds the
 * generated images, and each test gets a fresh backend and folder.
 */
package com.teltatec.aiyoubao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.teltatec.aiyoubao.base.MsgDialog;
import com.teltatec.aiyoubao.base.PayPwdDialog;
import com.teltatec.aiyoubao.ui.ActivityAddBCard;
import com.teltatec.aiyoubao.ui.ActivityFkCg;
import com.teltatec.aiyoubao.ui.ActivityJyJl;
import com.teltatec.aiyoubao.ui.ActivityRuzhangXiangqing;
import com.teltatec.aiyoubao.ui.ActivityTiXian;
import com.teltatec.aiyoubao.ui.ActivityTiXianXiangqing;
import com.teltatec.aiyoubao.ui.ActivityTixianJinDu;
import com.teltatec.aiyoubao.ui.ActivityTsFk;
import com.teltatec.aiyoubao.ui.ActivityWeiHu;
import com.teltatec.aiyoubao.ui.ActivityZhiFuXiangqing;
import com.teltatec.aiyoubao.ui.Fragment_one;
import com.teltatec.aiyoubao.ui.LoginActivity;
import com.teltatec.aiyoubao.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.PlayerApi;
import stubserver.WalletApi;

/** The wallet tab: balance, session end, withdraw, transaction records and their details, complaint. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * The account every test signs in as.
     */
    private static final String PHONE = "13800000000";

    /**
     * Stub servers, signIn, post and waitFor; recreated for each test.
     */
    @Rule
    public final Backend backend = new Backend();
    /**
     * Holds the image files made by image(); JUnit deletes it after each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void walletTabShowsBalancePullRefreshesAndWithdrawWithoutCardAsksForOne() throws Exception {
        MainActivity main = signedIn();
        // Waits until the card check has stored "nobcard", whatever its value.
        backend.waitFor(() -> SPUtils.getInstance().contains("nobcard"));
        // Changed after the first load, so 12.50 appears only if the pull-down refresh fetches
        // again.
        backend.player().user(PHONE).balance = new BigDecimal("12.5");
        drag(walletTab(main).getView().findViewById(R.id.smartrefresh), 50, 400);
        backend.waitFor(() -> "12.50".equals(Ui.text(main, R.id.txt_yu_e)));

        // With no savings card, the withdraw button opens a MsgDialog; its OK starts
        // ActivityAddBCard with the "atype" extra shown.
        Ui.click(main, R.id.txt_tixian);
        MsgDialog dialog = (MsgDialog) ShadowDialog.getLatestDialog();
        assertEquals("使用提现功能需要添加一张支持提现的储蓄卡", dialog.txt_msg.getText().toString());
        dialog.txt_ok.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAddBCard.class.getName(), next.getComponent().getClassName());
        assertEquals("添加银行卡到设置密码", next.getStringExtra("atype"));
    }

    @Test
    public void expiredOrReplacedSessionSignsOutToLogin() throws Exception {
        // Each row holds a session-end code, the dialog text expected for it, and the button to
        // press; both buttons lead to LoginActivity with the access token cleared.
        Object[][] cases = {{401, "登录权限到期", R.id.txt_ok}, {201, "您的帐号已在其它设备登陆，非本人操作，请及时修改密码", R.id.txt_cancler}};
        for (Object[] c : cases) {
            // Signs in again each pass, because the previous pass cleared the stored token.
            backend.signIn(PHONE, "abcd1234");
            backend.player().sessionEnd((Integer) c[0]);
            MainActivity main = Ui.launch(MainActivity.class);
            // The dialog appears only after the first backend call returns the session-end code.
            backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MsgDialog && ShadowDialog.getLatestDialog().isShowing());
            MsgDialog dialog = (MsgDialog) ShadowDialog.getLatestDialog();
            assertEquals(c[1], dialog.txt_msg.getText().toString());
            dialog.findViewById((Integer) c[2]).performClick();
            assertTrue(main.isFinishing());
            Ui.follow(main, LoginActivity.class);
            assertEquals("", SPUtils.getInstance().getString("accessToken"));
        }
    }

    @Test
    public void maintenanceOpensWeiHuWhoseRetryClosesItOnceTheBackendAnswers() throws Exception {
        backend.signIn(PHONE, "abcd1234");
        // This code starts ActivityWeiHu instead of showing a dialog.
        backend.player().sessionEnd(202);
        MainActivity main = Ui.launch(MainActivity.class);
        backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityWeiHu weiHu = Ui.follow(main, ActivityWeiHu.class);
        Ui.click(weiHu, R.id.txt_login_bt);
        // While the code is unchanged, retrying shows the toast and the screen stays open.
        backend.waitFor(() -> "系统维护,暂停使用。".equals(Ui.lastToast()));
        assertFalse(weiHu.isFinishing());

        // Setting the code to 0 lets the next retry finish the screen.
        backend.player().sessionEnd(0);
        Ui.click(weiHu, R.id.txt_login_bt);
        backend.waitFor(weiHu::isFinishing);
    }

    @Test
    public void withdrawToThePickedCardOpensTheProgressScreen() throws Exception {
        // The first card added is the default; the test checks this through its last four digits.
        backend.wallet().card(PHONE, "6217001234561111");
        WalletApi.Card icbc = backend.wallet().card(PHONE, "6222021234564321");
        backend.player().user(PHONE).payPassword = "123456";
        ActivityTiXian tiXian = withdrawScreen();
        backend.waitFor(() -> Ui.text(tiXian, R.id.txt_dzyh).endsWith("(1111)"));
        // Row 1 of the popup is the second card added.
        pickCard(tiXian, 1);
        assertEquals("到账银行：中国工商银行   (4321)", Ui.text(tiXian, R.id.txt_dzyh));

        // 5 is below the minimum shown in the message; "all in" then fills the whole 1000.00
        // balance and hides the message.
        Ui.type(tiXian, R.id.edit_jine, "5");
        backend.waitFor(() -> tiXian.findViewById(R.id.txt_msg).getVisibility() == View.VISIBLE);
        assertEquals("单笔提现金额不能低于10.00元", Ui.text(tiXian, R.id.txt_msg));
        Ui.click(tiXian, R.id.txt_oallin);
        backend.waitFor(() -> tiXian.findViewById(R.id.txt_msg).getVisibility() != View.VISIBLE);
        Ui.click(tiXian, R.id.txt_tixian);
        PayPwdDialog dialog = (PayPwdDialog) ShadowDialog.getLatestDialog();
        // The password dialog shows 1000.00 and a fee of 5.00 for that amount.
        assertEquals("1000.00", dialog.txt_show_pay_m.getText().toString());
        assertEquals("¥5.00", dialog.txt_fuwufei.getText().toString());
        ((EditText) dialog.icv_1.getChildAt(0)).setText("123456");
        // The full password sends the request, and the screen finishes on success.
        backend.waitFor(tiXian::isFinishing);

        ActivityTixianJinDu jinDu = Ui.follow(tiXian, ActivityTixianJinDu.class);
        // The progress screen shows the amount as "1000.0", with one decimal place.
        assertEquals("¥1000.0", Ui.text(jinDu, R.id.txt_txje));
        assertEquals("中国工商银行   (4321)", Ui.text(jinDu, R.id.txt_ruzhangyinghang));
        PlayerApi.User user = backend.player().user(PHONE);
        // The whole balance was withdrawn, so the stub balance is zero.
        assertEquals(0, user.balance.signum());
        WalletApi.Record record = user.records.get(0);
        // The stub's withdrawal record names the picked card and the 5.00 fee.
        assertEquals(Arrays.asList("WITHDRAWAL", "PROCESSES", icbc, "5.00"),
                Arrays.asList(record.type, record.status, record.card, record.fee.toPlainString()));
    }

    @Test
    public void feeRefusalBlocksTheWithdrawal() throws Exception {
        backend.wallet().card(PHONE, "6222021234564321");
        backend.player().user(PHONE).payPassword = "123456";
        ActivityTiXian tiXian = withdrawScreen();
        // Lowered after the screen has shown 1000.00, so the client's shown balance is stale.
        backend.player().user(PHONE).balance = new BigDecimal("500.00");
        Ui.type(tiXian, R.id.edit_jine, "800");
        backend.waitFor(() -> tiXian.findViewById(R.id.txt_msg).getVisibility() == View.VISIBLE);
        // The refusal comes as a toast with the stub's current 500.00, and no password dialog is
        // opened.
        Ui.click(tiXian, R.id.txt_tixian);
        assertEquals("余额不足，当前余额500.00元", Ui.lastToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withdrawWaitsForAWholeAmountAndItsFee() throws Exception {
        backend.wallet().card(PHONE, "6222021234564321");
        ActivityTiXian tiXian = withdrawScreen();
        // A lone "." counts as no amount.
        Ui.type(tiXian, R.id.edit_jine, ".");
        Ui.click(tiXian, R.id.txt_tixian);
        assertEquals("请输入金额", Ui.lastToast());
        Ui.type(tiXian, R.id.edit_jine, "100");
        // Clicked right after typing with nothing awaited, this gets the retry toast and no
        // password dialog.
        Ui.click(tiXian, R.id.txt_tixian);
        assertEquals("请稍后再试", Ui.lastToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void creditCardIsRefused() throws Exception {
        // Credit card first, savings card second; the screen still shows no usable card.
        backend.wallet().card(PHONE, "6253301234562222");
        backend.wallet().card(PHONE, "6217001234561111");
        ActivityTiXian tiXian = withdrawScreen();
        backend.waitFor(() -> Ui.text(tiXian, R.id.txt_dzyh).contains("暂无"));
        Ui.type(tiXian, R.id.edit_jine, "100");
        Ui.click(tiXian, R.id.txt_tixian);
        assertEquals("仅支持提现至储蓄卡", Ui.lastToast());

        // Picking the credit card row shows a refusal toast, leaves the popup open and the label
        // unchanged.
        PopupWindow popup = pickCard(tiXian, 0);
        assertEquals("不可以提现至信用卡", Ui.lastToast());
        assertTrue(popup.isShowing());
        assertEquals("到账银行：暂无可用提现银行卡", Ui.text(tiXian, R.id.txt_dzyh));
    }

    @Test
    public void recordsListEachKindAndOpenItsDetail() throws Exception {
        WalletApi.Card card = backend.wallet().card(PHONE, "6222021234564321");
        backend.player().user(PHONE).payPassword = "123456";
        MainActivity main = signedIn();
        // Posts straight to the endpoints to make a pending withdrawal of 100 and a balance
        // payment of 30, then adds a transfer in of 50.
        backend.post(ServerApi.cashOut, new org.json.JSONObject().put("payPassword", "123456")
                .put("bankId", card.id).put("amount", "100").toString());
        String payUrl = backend.pay().newPayOrder(0, "钻石礼包", "30");
        backend.post(ServerApi.confirm, new org.json.JSONObject().put("payType", "0").put("payPwd", "123456")
                .put("encryptOrderNo", backend.pay().order(payUrl).encryptOrderNo).toString());
        WalletApi.Record transfer = backend.wallet().transferIn(PHONE, "50", "星辰游戏");

        ActivityJyJl jyJl = records(main);
        RecyclerView list = jyJl.findViewById(R.id.recycler_view);
        backend.waitFor(() -> list.getChildCount() == 3);
        // Rows are newest first: transfer, payment, withdrawal; only the transfer's createTime is
        // known, so the other rows drop their time text.
        assertEquals(Arrays.asList("平台转账", TimeUtils.millis2String(transfer.createTime), "+50.00", "交易成功"),
                Ui.texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("扫二维码付款", "-30.00", "交易成功"), withoutTime(list.getChildAt(1)));
        assertEquals(Arrays.asList("提现", "-100.00", "处理中"), withoutTime(list.getChildAt(2)));

        ActivityRuzhangXiangqing in = openRow(jyJl, 0, ActivityRuzhangXiangqing.class);
        assertEquals(Arrays.asList("平台转账", "+50.00", "交易成功", "星辰游戏", transfer.orderNo),
                Arrays.asList(Ui.text(in, R.id.txt_type), Ui.text(in, R.id.txt_ruzhang), Ui.text(in, R.id.txt_status),
                        Ui.text(in, R.id.txt_4), Ui.text(in, R.id.txt_6)));
        ActivityZhiFuXiangqing pay = openRow(jyJl, 1, ActivityZhiFuXiangqing.class);
        assertEquals(Arrays.asList("钻石礼包", "30.00", "星辰游戏", "交易成功"),
                Arrays.asList(Ui.text(pay, R.id.txt_yxzyh), Ui.text(pay, R.id.txt_ruzhang), Ui.text(pay, R.id.txt_4),
                        Ui.text(pay, R.id.txt_status)));
        ActivityTiXianXiangqing out = openRow(jyJl, 2, ActivityTiXianXiangqing.class);
        // Withdrawal detail: 100.00 minus a 2.00 fee leaves 98.00 credited.
        assertEquals(Arrays.asList("提现-中国工商银行", "￥100.00", "￥2.00", "98.00", "中国工商银行   (4321)", "处理中"),
                Arrays.asList(Ui.text(out, R.id.txt_yxzyh), Ui.text(out, R.id.txt_41), Ui.text(out, R.id.txt_4f),
                        Ui.text(out, R.id.txt_ruzhang), Ui.text(out, R.id.txt_4), Ui.text(out, R.id.txt_status)));
    }

    @Test
    public void recordsComeTenAPageAndPullingDownStartsAgain() throws Exception {
        // 23 transfers, loaded ten a page: 10, then 20, then 23.
        for (int i = 1; i <= 23; i++) backend.wallet().transferIn(PHONE, String.valueOf(i), "星辰游戏");
        ActivityJyJl jyJl = records(signedIn());
        RecyclerView list = jyJl.findViewById(R.id.recycler_view);
        View refresh = jyJl.findViewById(R.id.smartrefresh);
        backend.waitFor(() -> list.getAdapter().getItemCount() == 10);
        for (int count : new int[] {20, 23}) {
            // Scrolls to the last item and lets layout settle before dragging upward, 400 to 50,
            // to load the next page.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Ui.idleFor(100);
            drag(refresh, 400, 50);
            backend.waitFor(() -> list.getAdapter().getItemCount() == count);
        }
        // Added after loading; pulling down from the top reloads only the first ten, with the new
        // +99.00 transfer first.
        backend.wallet().transferIn(PHONE, "99", "青云互娱");
        list.scrollToPosition(0);
        Ui.idleFor(100);
        drag(refresh, 50, 400);
        backend.waitFor(() -> list.getAdapter().getItemCount() == 10);
        backend.waitFor(() -> list.getChildCount() > 0 && Ui.texts(list.getChildAt(0)).contains("+99.00"));
    }

    @Test
    public void complaintAboutAPendingWithdrawalCarriesItsOrderAndTheImages() throws Exception {
        WalletApi.Card card = backend.wallet().card(PHONE, "6222021234564321");
        backend.player().user(PHONE).payPassword = "123456";
        MainActivity main = signedIn();
        backend.post(ServerApi.cashOut, new org.json.JSONObject().put("payPassword", "123456")
                .put("bankId", card.id).put("amount", "100").toString());
        ActivityJyJl jyJl = records(main);
        RecyclerView list = jyJl.findViewById(R.id.recycler_view);
        // The only record is the withdrawal posted above, still pending.
        backend.waitFor(() -> list.getChildCount() == 1);
        ActivityTiXianXiangqing detail = openRow(jyJl, 0, ActivityTiXianXiangqing.class);
        Ui.click(detail, R.id.txt_fankui);
        ActivityTsFk tsFk = Ui.follow(detail, ActivityTsFk.class);

        // Small PNG and large JPEG; the counter reads "(n/5)" after each upload.
        File small = image(40, 30, "small.png");
        File large = image(1600, 1200, "large.jpg");
        addImage(tsFk, small, "(1/5)");
        addImage(tsFk, large, "(2/5)");
        Ui.type(tsFk, R.id.edit_yj, "提现一直没有到账");
        // Clicked before submitting, which the form needs in this flow.
        Ui.click(tsFk, R.id.line_select);
        Ui.click(tsFk, R.id.txt_tijiao);
        backend.waitFor(() -> shadowOf(tsFk).peekNextStartedActivity() != null);
        ActivityFkCg done = Ui.follow(tsFk, ActivityFkCg.class);
        Ui.click(done, R.id.txt_fanhui);
        // The done screen's back button also finishes the form.
        assertTrue(tsFk.isFinishing());

        JSONObject complaint = backend.player().user(PHONE).complaints.get(0);
        assertEquals(backend.player().user(PHONE).records.get(0).orderNo, complaint.getString("orderNo"));
        // Image names are joined with "|", in upload order.
        String[] names = complaint.getString("imageUrl").split("\\|");
        // The small image is stored byte for byte, while the large one is stored smaller than its
        // file.
        assertArrayEquals(Files.readAllBytes(small.toPath()), download(names[0]));
        assertTrue(download(names[1]).length < large.length());
    }

    private MainActivity signedIn() throws Exception {
        backend.signIn(PHONE, "abcd1234");
        MainActivity main = Ui.launch(MainActivity.class);
        // A non-empty balance text means the first wallet load finished.
        backend.waitFor(() -> !Ui.text(main, R.id.txt_yu_e).isEmpty());
        return main;
    }

    private static Fragment walletTab(MainActivity main) {
        // Finds the wallet tab by type, since its tag and position are not used.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof Fragment_one) return f;
        throw new AssertionError("no wallet tab");
    }

    private ActivityTiXian withdrawScreen() throws Exception {
        MainActivity main = signedIn();
        // Waits until "nobcard" is "1", the state in which the withdraw button opens
        // ActivityTiXian in these tests.
        backend.waitFor(() -> "1".equals(SPUtils.getInstance().getString("nobcard")));
        Ui.click(main, R.id.txt_tixian);
        ActivityTiXian tiXian = Ui.follow(main, ActivityTiXian.class);
        // The balance label must show the stub's 1000.00 before any amount is typed.
        backend.waitFor(() -> Ui.text(tiXian, R.id.txt_yexianshi).startsWith("余额￥1000.00"));
        return tiXian;
    }

    /** Opens the card popup and clicks the card row at the position; the popup. */
    private static PopupWindow pickCard(ActivityTiXian tiXian, int position) {
        Ui.click(tiXian, R.id.rela_select_b);
        // Lets the popup's delayed show run before reading it.
        Ui.idleFor(200);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView cards = popup.getContentView().findViewById(R.id.recycler_view);
        // Lets the card list lay out its rows before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        cards.getChildAt(position).findViewById(R.id.rela_card_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    private static List<String> withoutTime(View row) {
        List<String> texts = Ui.texts(row);
        // Index 1 is the time text; row texts read title, time, amount, status, as in the transfer
        // row.
        texts.remove(1);
        return texts;
    }

    private static ActivityJyJl records(MainActivity main) {
        Ui.click(main, R.id.txt_jyjl);
        return Ui.follow(main, ActivityJyJl.class);
    }

    private <T extends Activity> T openRow(ActivityJyJl jyJl, int row, Class<T> detail) {
        RecyclerView list = jyJl.findViewById(R.id.recycler_view);
        list.getChildAt(row).performClick();
        // The detail screen may start after an async call, so the test waits before following.
        backend.waitFor(() -> shadowOf(jyJl).peekNextStartedActivity() != null);
        return Ui.follow(jyJl, detail);
    }

    /** Picks the image in the gallery for the form's add tile and waits for its upload. */
    private void addImage(ActivityTsFk tsFk, File image, String count) {
        RecyclerView images = tsFk.findViewById(R.id.recycler_view);
        // The last child of the image grid is the add tile.
        images.getChildAt(images.getChildCount() - 1).findViewById(R.id.rela_add).performClick();
        Intent picker = shadowOf(tsFk).getNextStartedActivity();
        // Returns the file's Uri as the gallery result.
        shadowOf(tsFk).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The counter changes only after the upload, e.g. "(1/5)" after the first image.
        backend.waitFor(() -> count.equals(Ui.text(tsFk, R.id.txt_img_nub)));
    }

    /** A noisy image file (noise keeps its encoding large). */
    private File image(int width, int height, String name) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Seeding with the width gives the same pixels on every run.
        Random random = new Random(width);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, random.nextInt());
        File file = folder.newFile(name);
        // Takes the format from the extension: "small.png" gives "png".
        ImageIO.write(image, name.substring(name.indexOf('.') + 1), file);
        return file;
    }

    private static byte[] download(String name) throws Exception {
        // Synchronous call on the test thread to the stub's download endpoint.
        return new OkHttpClient().newCall(new Request.Builder()
                .url(ServerApi.SERVER_HOST + "/p3/file/download?fileName=" + name).build()).execute().body().bytes();
    }

    /** A finger drag on the view from y to y (pull down: 50 -> 400; load more: 400 -> 50). */
    private static void drag(View view, float fromY, float toY) {
        // Down, a move 10 ms later and up at 20 ms, all at x = 100; the final idle runs the
        // refresh callbacks.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
