/*
 * Drives the pay-password screens under Robolectric against the rule's stub backend, checking
 * dialogs, toasts and which activities finish, and reading back the password the backend stored
 * for the signed-in user. Each test signs in through BankCardTest's helpers, walks to a screen,
 * and then uses the private helpers to type codes and press buttons. After every network step it
 * blocks on backend.waitFor until a toast, a captcha or a finishing activity shows that the reply
 * arrived. sendSms and next both reset the shared toast log before clicking, so the toast they
 * wait for is new.
 */
package com.teltatec.aiyoubao;

import static com.teltatec.aiyoubao.BankCardTest.PHONE;
import static com.teltatec.aiyoubao.BankCardTest.signedIn;
import static com.teltatec.aiyoubao.BankCardTest.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltatec.aiyoubao.base.MsgDialog;
import com.teltatec.aiyoubao.ui.ActivityChangeOK;
import com.teltatec.aiyoubao.ui.ActivityChangeOldPayPwd;
import com.teltatec.aiyoubao.ui.ActivityChangePayPwd;
import com.teltatec.aiyoubao.ui.ActivitySet;
import com.teltatec.aiyoubao.ui.ActivitySetPayPassOne;
import com.teltatec.aiyoubao.ui.ActivitySetPayPassTwo;
import com.teltatec.aiyoubao.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Objects;

/** Setting the pay password, changing it knowing the old one, and resetting a forgotten one. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own backend and its own
     * player state.
     */
    @Rule
    public final Backend backend = new Backend();

    /** Signs in with a pay password set and opens 设置 -> 修改支付密码. */
    private ActivityChangeOldPayPwd openChangePayPassword() throws Exception {
        // Stored before sign-in; the change test later types this value as the correct old
        // password.
        backend.player().user(PHONE).payPassword = "135790";
        MainActivity main = signedIn(backend).get();
        Ui.click(main, R.id.line_wode);
        Ui.click(main, R.id.rela_set);
        ActivitySet set = Ui.follow(main, ActivitySet.class);
        Ui.click(set, R.id.rela_pay_pwd);
        ActivityChangeOldPayPwd change = Ui.follow(set, ActivityChangeOldPayPwd.class);
        // The screen asks for a picture captcha when it opens; waiting here lets callers pass
        // latestCaptcha straight to sendSms.
        backend.waitFor(() -> backend.player().latestCaptcha() != null);
        return change;
    }

    /** Types the picture code, asks for the SMS and waits for the reply. */
    private void sendSms(android.app.Activity a, String captcha) {
        Ui.type(a, R.id.edit_tpyzm, captcha);
        // Cleared first so the wait below cannot be met by an earlier toast with the same text.
        ShadowToast.reset();
        Ui.click(a, R.id.txt_send_msg);
        backend.waitFor(() -> "验证码已发送".equals(Ui.lastToast()));
    }

    /** Types the new password twice and returns the success screen. */
    private ActivityChangeOK setNew(ActivitySetPayPassOne one, String pwd) {
        // Both screens get the same code; the second one finishing shows the backend accepted it,
        // and only then is the success screen looked up.
        typeCode(one, pwd);
        ActivitySetPayPassTwo two = Ui.follow(one, ActivitySetPayPassTwo.class);
        typeCode(two, pwd);
        backend.waitFor(two::isFinishing);
        return Ui.follow(two, ActivityChangeOK.class);
    }

    /**
     * Presses next and returns the first toast that follows, which carries the verdict on the
     * typed fields; the reset keeps a stale toast from being returned.
     */
    private String next(android.app.Activity a) {
        ShadowToast.reset();
        Ui.click(a, R.id.txt_next);
        backend.waitFor(() -> Ui.lastToast() != null);
        return Ui.lastToast();
    }

    @Test
    public void scanWithoutPayPasswordSetsOneAndBothEntriesMustMatch() throws Exception {
        MainActivity main = signedIn(backend).get();
        Ui.click(main, R.id.line_saoyisao);
        // With no pay password set, scanning shows this message dialog; confirming it closes the
        // dialog and leads to first-time setup.
        MsgDialog dialog = (MsgDialog) ShadowDialog.getLatestDialog();
        assertEquals("暂未设置支付密码", dialog.txt_msg.getText().toString());
        dialog.txt_ok.performClick();
        assertFalse(dialog.isShowing());
        ActivitySetPayPassOne one = Ui.follow(main, ActivitySetPayPassOne.class);

        typeCode(one, "112233");
        ActivitySetPayPassTwo two = Ui.follow(one, ActivitySetPayPassTwo.class);
        // A mismatch is rejected on the device: a toast, the screen stays open, and the backend
        // still has no password.
        typeCode(two, "112234");
        assertEquals("两次密码不一致", Ui.lastToast());
        assertFalse(two.isFinishing());
        assertNull(backend.player().user(PHONE).payPassword);

        typeCode(two, "112233");
        backend.waitFor(two::isFinishing);
        ActivityChangeOK ok = Ui.follow(two, ActivityChangeOK.class);
        assertEquals("设置成功", Ui.text(ok, R.id.txt_tis));
        // The success screen also finishes the first entry screen behind it.
        assertTrue(one.isFinishing());
        assertEquals("112233", backend.player().user(PHONE).payPassword);
    }

    @Test
    public void changeKnowingTheOldOneShowsTheBackendsMessagesForWrongInput() throws Exception {
        ActivityChangeOldPayPwd change = openChangePayPassword();
        // The number is masked, keeping its first three and last four digits.
        assertEquals("138****0000", Ui.text(change, R.id.txt_phone));
        sendSms(change, backend.player().latestCaptcha());
        String sms = backend.player().lastSms(PHONE);

        Ui.type(change, R.id.edit_old_pwd, "000000");
        Ui.type(change, R.id.edit_yzm, sms);
        // The SMS code is right here, so the error comes from the wrong old password alone.
        assertEquals("原支付密码错误", next(change));
        Ui.type(change, R.id.edit_old_pwd, "135790");
        // Picks a code that differs from the real one whatever it is, so this step reaches the
        // wrong-SMS check with the old password now correct.
        Ui.type(change, R.id.edit_yzm, sms.equals("000000") ? "111111" : "000000");
        assertEquals("短信验证码错误", next(change));
        Ui.type(change, R.id.edit_yzm, sms);
        assertEquals("验证成功", next(change));

        ActivityChangeOK ok = setNew(Ui.follow(change, ActivitySetPayPassOne.class), "975310");
        assertEquals("设置成功", Ui.text(ok, R.id.txt_tis));
        Ui.click(ok, R.id.txt_ok);
        // Confirming on the success screen also finishes the change screen the flow started from.
        assertTrue(change.isFinishing());
        assertEquals("975310", backend.player().user(PHONE).payPassword);
    }

    @Test
    public void forgottenPayPasswordIsResetWithAnSmsCode() throws Exception {
        ActivityChangeOldPayPwd change = openChangePayPassword();
        String first = backend.player().latestCaptcha();
        Ui.click(change, R.id.txt_forget);
        ActivityChangePayPwd forgot = Ui.follow(change, ActivityChangePayPwd.class);
        // The forgot screen asks for its own captcha; waiting until it differs from the change
        // screen's keeps the old one from being sent.
        backend.waitFor(() -> !Objects.equals(first, backend.player().latestCaptcha()));
        sendSms(forgot, backend.player().latestCaptcha());

        Ui.type(forgot, R.id.edit_yzm, backend.player().lastSms(PHONE));
        assertEquals("验证成功", next(forgot));
        // After verification the forgot screen finishes itself before password setup begins.
        assertTrue(forgot.isFinishing());
        ActivityChangeOK ok = setNew(Ui.follow(forgot, ActivitySetPayPassOne.class), "246802");
        Ui.click(ok, R.id.txt_ok);
        assertTrue(change.isFinishing());
        assertEquals("246802", backend.player().user(PHONE).payPassword);
    }
}
