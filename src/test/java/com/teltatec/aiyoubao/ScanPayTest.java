/*
 * Robolectric tests that drive MainActivity's scan entry against the stub servers of the Backend
 * rule. Each test signs a user in and may set the pay password straight on the stub's user record.
 * It then launches MainActivity, waits for the profile to be cached in SPUtils, and feeds code
 * text through CaptureActivity's form, whose result is handed back to MainActivity. Assertions
 * read the client's dialogs, toasts and started Activities, and the stub's user, order and QR
 * records. The helpers share the backend field and are called in flow order: scan, shownDialog,
 * typePayPassword, then paid.
 */
package com.teltatec.aiyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.SPUtils;
import com.teltatec.aiyoubao.base.MsgDialog;
import com.teltatec.aiyoubao.base.PayDialog_Sao;
import com.teltatec.aiyoubao.base.Pay_Select_Dialog;
import com.teltatec.aiyoubao.ui.ActivityAddBCard;
import com.teltatec.aiyoubao.ui.ActivityFind;
import com.teltatec.aiyoubao.ui.ActivitySetPayPassOne;
import com.teltatec.aiyoubao.ui.MainActivity;
import com.teltatec.aiyoubao.ui.PaySaoOK;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import stubserver.PlayerApi;
import stubserver.WalletApi;

/** The scan button of MainActivity: pay codes, platform codes, and orders handed in by other apps. */
@RunWith(RobolectricTestRunner.class)
public class ScanPayTest {
    /**
     * The account every test signs in as; the rule builds a fresh Backend for each test, so user
     * state never carries over between tests.
     */
    private static final String PHONE = "13800000000";
    /**
     * Package passed as "app_package"; handBack installs it and expects the hand-back Intent to
     * target CALLER + ".ayb.AYBPayEntryActivity".
     */
    private static final String CALLER = "com.example.game";

    /**
     * Supplies the pay, wallet and player stubs, signIn, and waitFor, which is used wherever a
     * client result arrives asynchronously.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void scanPayShowsTheOrderAndPaysWithTheCardChosenInChangeCard() throws Exception {
        PlayerApi.User user = signedInWithPayPassword();
        backend.wallet().card(PHONE, "6222021234567890123");
        // The order amount "12.5" shows as "12.50" in the dialog, so the client formats it to two
        // decimals.
        String url = backend.pay().newPayOrder(0, "648元宝", "12.5");
        MainActivity main = main();
        scan(main, url);
        PayDialog_Sao pay = shownDialog(PayDialog_Sao.class);
        assertEquals("星辰游戏-648元宝", pay.txt_title.getText().toString());
        assertEquals("12.50", pay.txt_show_pay_m.getText().toString());

        // Rows read in layout order: the balance row with the stub's starting 1000.00, then each
        // bound card by its last four digits, then the add-card row.
        RecyclerView rows = changeCard(pay);
        assertEquals("[选择付款方式, 余额 (剩余： ¥1000.00), 中国工商银行   (0123), + 添加银行卡]",
                Ui.texts(rows.getRootView()).toString());
        // The add-card row only starts ActivityAddBCard; the test checks that Intent without
        // following it and reopens the list.
        shownDialog(Pay_Select_Dialog.class).findViewById(R.id.rela_bind_card).performClick();
        assertEquals(ActivityAddBCard.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Child 0 is the balance row, so child 1 is the single bound card.
        changeCard(pay).getChildAt(1).performClick();
        assertEquals("中国工商银行   (0123)", pay.txt_fukuanfangshi.getText().toString());
        // A full six-digit password is enough to send the payment; no confirm tap follows.
        typePayPassword(pay, "123456");
        PaySaoOK ok = paid(main);
        assertEquals("[支付结果, 星辰游戏, ¥  -12.50, 支付成功, 完成]", Ui.texts(ok.getWindow().getDecorView()).toString());
        // Paying by card leaves the balance at 1000.00, and the order records payType "1".
        assertEquals("1", backend.pay().order(url).payType);
        assertEquals("1000.00", user.balance.toPlainString());
        WalletApi.Record record = user.records.get(user.records.size() - 1);
        assertEquals("PAY 12.50 648元宝", record.type + " " + record.amount + " " + record.goodInfo);
        Ui.click(ok, R.id.txt_ok);
        assertTrue(ok.isFinishing());

        // The chosen card is unbound before the next order: the balance is chosen instead.
        user.cards.clear();
        scan(main, backend.pay().newPayOrder(0, "月卡", "30"));
        assertEquals("[选择付款方式, 余额 (剩余： ¥1000.00), + 添加银行卡]",
                Ui.texts(changeCard(shownDialog(PayDialog_Sao.class)).getRootView()).toString());
    }

    @Test
    public void withoutPayPasswordTheScanButtonLeadsToSettingIt() throws Exception {
        // No pay password is set, so the loaded profile reports none.
        backend.signIn(PHONE, "abcd1234");
        MainActivity main = main();
        Ui.click(main, R.id.line_saoyisao);
        MsgDialog dialog = shownDialog(MsgDialog.class);
        assertEquals("暂未设置支付密码", dialog.txt_msg.getText().toString());
        dialog.txt_ok.performClick();
        ActivitySetPayPassOne set = Ui.follow(main, ActivitySetPayPassOne.class);
        assertEquals("设置支付密码", set.getIntent().getStringExtra("atype"));
    }

    @Test
    public void wrongPayPasswordFailsAndTheBalanceStaysThenAPaidCodeAnswersEnd() throws Exception {
        PlayerApi.User user = signedInWithPayPassword();
        String url = backend.pay().newPayOrder(1, "月卡", "30");
        MainActivity main = main();
        scan(main, url);
        PayDialog_Sao pay = shownDialog(PayDialog_Sao.class);
        // A wrong password leaves the dialog open for another try, and the stub balance is
        // unchanged.
        typePayPassword(pay, "654321");
        backend.waitFor(() -> "支付密码错误".equals(Ui.lastToast()));
        assertEquals("1000.00", user.balance.toPlainString());
        assertTrue(pay.isShowing());

        typePayPassword(pay, "123456");
        paid(main);
        // 1000.00 - 30 = 970.00.
        assertEquals("970.00", user.balance.toPlainString());
        // Scanning the same order URL again gets the already-paid toast, and the earlier dialog is
        // no longer showing.
        scan(main, url);
        backend.waitFor(() -> "该订单已支付".equals(Ui.lastToast()));
        assertFalse(pay.isShowing());
    }

    @Test
    public void anUnknownCodeTextIsNotRecognised() throws Exception {
        signedInWithPayPassword();
        MainActivity main = main();
        // Text that matches no known code form only gets a toast.
        scan(main, "hello");
        assertEquals("无法识别", Ui.lastToast());
    }

    @Test
    public void bindCodeShowsThePlatformInFindThenLoginAndUnbindCodes() throws Exception {
        PlayerApi.User user = signedInWithPayPassword();
        MainActivity main = main();
        // confirmCode runs scan, the question dialog, the confirm tap and the success toast;
        // binding adds the platform's key to user.platforms.
        confirmCode(main, backend.pay().bindCode(0), "是否绑定星辰游戏账号", "绑定成功");
        assertTrue(user.platforms.containsKey("M10001"));
        Ui.click(main, R.id.line_wode);
        Ui.click(main, R.id.rela_find);
        ActivityFind find = Ui.follow(main, ActivityFind.class);
        // The Find screen loads its list asynchronously, so the test waits until the bound
        // platform's name appears.
        backend.waitFor(() -> Ui.texts(find.getWindow().getDecorView()).contains("星辰游戏"));

        String login = backend.pay().loginCode(0);
        confirmCode(main, login, "是否登录星辰游戏", "登录成功");
        // The stub's QR record stores the phone of the user who confirmed the login code.
        assertEquals(PHONE, backend.pay().qrCode(login).confirmedBy);
        confirmCode(main, backend.pay().unbindCode(0), "是否解绑星辰游戏账号", "解绑成功");
        assertTrue(user.platforms.isEmpty());
    }

    @Test
    public void anOrderFromAnotherAppGoesBackToItAndALaterScanDoesNot() throws Exception {
        PlayerApi.User user = signedInWithPayPassword();
        // The order URL arrives in "scan_from_sdk" and the caller's package in "app_package";
        // MainActivity shows the pay dialog during setup with no scan.
        Intent intent = new Intent().putExtra("scan_from_sdk", backend.pay().newPayOrder(1, "钻石", "6"))
                .putExtra("app_package", CALLER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        typePayPassword(shownDialog(PayDialog_Sao.class), "123456");
        PaySaoOK ok = paid(main);
        // 1000.00 - 6 = 994.00.
        assertEquals("994.00", user.balance.toPlainString());
        Intent back = handBack(ok);
        assertEquals(new ComponentName(CALLER, CALLER + ".ayb.AYBPayEntryActivity"), back.getComponent());
        // The default 0 in getIntExtra makes a missing payStatus fail the assertion.
        assertEquals(1, back.getIntExtra("payStatus", 0));

        // Cycles the Activity through pause and resume, then waits for the cached profile before
        // scanning again.
        controller.pause().resume();
        backend.waitFor(() -> !SPUtils.getInstance().getString("userdata").isEmpty());
        scan(main, backend.pay().newPayOrder(0, "月卡", "30"));
        typePayPassword(shownDialog(PayDialog_Sao.class), "123456");
        // A later ordinary scan starts PaySaoOK with an empty sdkPackage, so that payment does not
        // hand back to the earlier caller.
        assertEquals("", paid(main).getIntent().getStringExtra("sdkPackage"));
    }

    @Test
    public void theDeepLinkPaysItsOrderForTheCallingApp() throws Exception {
        signedInWithPayPassword();
        String url = backend.pay().newPayOrder(0, "钻石", "6");
        // The order URL is encoded into the pay_url query parameter of the aiyoubao scheme link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("aiyoubao://app/pay?pay_url=" + Uri.encode(url)))
                .putExtra("app_package", CALLER);
        // Checks that the manifest resolves the link to MainActivity before launching it directly.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        MainActivity main = Ui.launch(MainActivity.class, link);
        PayDialog_Sao pay = shownDialog(PayDialog_Sao.class);
        assertEquals("星辰游戏-钻石", pay.txt_title.getText().toString());
        typePayPassword(pay, "123456");
        assertEquals(CALLER, paid(main).getIntent().getStringExtra("sdkPackage"));
        assertTrue(backend.pay().order(url).paidBy != null);
    }

    @Test
    public void mainUploadsThePushId() throws Exception {
        backend.signIn(PHONE, "abcd1234");
        MainActivity main = Ui.launch(MainActivity.class);
        String id = JPushInterface.getRegistrationID(main);
        backend.waitFor(() -> id.equals(SPUtils.getInstance().getString("pushId")));
        assertEquals(id, backend.player().user(PHONE).pushId);
    }

    /**
     * Must run before main(), because MainActivity reads the pay-password status from the profile
     * it loads at launch.
     */
    private PlayerApi.User signedInWithPayPassword() throws Exception {
        backend.signIn(PHONE, "abcd1234");
        PlayerApi.User user = backend.player().user(PHONE);
        user.payPassword = "123456";
        return user;
    }

    /** MainActivity once its profile (and so the pay password status) has been loaded. */
    private MainActivity main() {
        // Both "userdata" and "wodeyue" must be non-empty; an empty string means that load has not
        // finished.
        MainActivity main = Ui.launch(MainActivity.class);
        backend.waitFor(() -> !SPUtils.getInstance().getString("userdata").isEmpty()
                && !SPUtils.getInstance().getString("wodeyue").isEmpty());
        return main;
    }

    /** Taps the scan button, types the code's text into the scanner and hands its result back. */
    private void scan(MainActivity main, String text) {
        // The request Intent names CaptureActivity, so receiveResult can match it to
        // MainActivity's pending request code.
        Ui.click(main, R.id.line_saoyisao);
        CaptureActivity capture = Ui.follow(main, CaptureActivity.class);
        // The capture layout root's child 1 is an EditText for the code text, and child 2 is the
        // button that sets the result.
        ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText(text);
        root.getChildAt(2).performClick();
        // Robolectric does not route results between separately launched Activities, so the
        // capture result is passed back by hand.
        shadowOf(main).receiveResult(new Intent(main, CaptureActivity.class), Activity.RESULT_OK,
                shadowOf(capture).getResultIntent());
    }

    private void confirmCode(MainActivity main, String code, String question, String done) {
        scan(main, code);
        MsgDialog dialog = shownDialog(MsgDialog.class);
        assertEquals(question, dialog.txt_msg.getText().toString());
        dialog.txt_ok.performClick();
        backend.waitFor(() -> done.equals(Ui.lastToast()));
    }

    private <T extends Dialog> T shownDialog(Class<T> type) {
        // The type check keeps a stale dialog of another type, such as an earlier PayDialog_Sao or
        // MsgDialog, from being returned.
        backend.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Taps "换卡" and waits for the balance and card rows. */
    private RecyclerView changeCard(PayDialog_Sao pay) {
        pay.rel_huanka.performClick();
        RecyclerView rows = shownDialog(Pay_Select_Dialog.class).recycler_view;
        // Waits until every adapter item is laid out as a child, so child indices match item
        // positions.
        backend.waitFor(() -> rows.getChildCount() == rows.getAdapter().getItemCount());
        return rows;
    }

    private void typePayPassword(PayDialog_Sao pay, String password) {
        ((EditText) pay.icv_1.getChildAt(0)).setText(password);
    }

    /** Waits for the payment to go through and follows to PaySaoOK. */
    private PaySaoOK paid(MainActivity main) {
        // The payment answer is asynchronous; follow then checks that the started Activity is
        // PaySaoOK.
        backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return Ui.follow(main, PaySaoOK.class);
    }

    /**
     * Taps OK with the calling app installed and returns what PaySaoOK started; its System.exit
     * after handing back is refused so that the test JVM lives on.
     */
    private Intent handBack(PaySaoOK ok) {
        PackageInfo info = new PackageInfo();
        info.packageName = CALLER;
        // PaySaoOK hands back only to an installed caller, so the package is registered first.
        shadowOf(ok.getPackageManager()).installPackage(info);
        // Kept so that the finally block can restore it.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Makes System.exit throw instead of ending the test JVM.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Ui.click(ok, R.id.txt_ok);
        } finally {
            // Restored even when the click throws.
            System.setSecurityManager(before);
        }
        // The Intent PaySaoOK started to hand the result back to the caller.
        return shadowOf(ok).getNextStartedActivity();
    }
}
