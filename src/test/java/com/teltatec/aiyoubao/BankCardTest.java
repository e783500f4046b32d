package com.teltatec.aiyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.teltatec.aiyoubao.base.MsgDialog;
import com.teltatec.aiyoubao.ui.ActivityAddBCard;
import com.teltatec.aiyoubao.ui.ActivityBankBindOK;
import com.teltatec.aiyoubao.ui.ActivityChangeOK;
import com.teltatec.aiyoubao.ui.ActivityJieBangOK;
import com.teltatec.aiyoubao.ui.ActivityJieBangPwd;
import com.teltatec.aiyoubao.ui.ActivityMyBankCards;
import com.teltatec.aiyoubao.ui.ActivitySetPayPassOne;
import com.teltatec.aiyoubao.ui.ActivitySetPayPassTwo;
import com.teltatec.aiyoubao.ui.ActivitySuppBank;
import com.teltatec.aiyoubao.ui.ActivityXyWeb;
import com.teltatec.aiyoubao.ui.ActivityYIrenzheng;
import com.teltatec.aiyoubao.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.PlayerApi;

/** Bank cards: adding one, the supported banks, my cards and unbinding, and the real-name check. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {
    /**
     * The same phone and password that AppStart uses by default; every test signs in as this user
     * and reads it back through backend.player().user(PHONE).
     */
    static final String PHONE = "13800000000";
    static final String ID_CARD = "11010519491231002X";
    static final String BANK_PHONE = "13912345678";

    @Rule
    public final Backend backend = new Backend();

    /** MainActivity after a sign-in, with the profile (userdata) loaded by the Mine tab. */
    static ActivityController<MainActivity> signedIn(Backend backend) throws Exception {
        // signIn stores accessToken and the keys in SPUtils before the activity exists, so
        // MainActivity's first requests already carry them.
        backend.signIn(PHONE, "abcd1234");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The profile arrives in a reply, so later checks of the real-name status or the Mine tab
        // wait until userdata holds PHONE.
        backend.waitFor(() -> SPUtils.getInstance().getString("userdata").contains(PHONE));
        return main;
    }

    /** Types into a VerificationCodeView as the keyboard does. */
    static void typeCode(Activity a, String digits) {
        ((EditText) ((ViewGroup) a.findViewById(R.id.icv_1)).getChildAt(0)).setText(digits);
    }

    /** Fills the card form up to the SMS code and asks for it; the reply's message. */
    private String fillAndSendCode(ActivityAddBCard add, String name, String cardNo, String bank) {
        Ui.type(add, R.id.edit_name, name);
        Ui.type(add, R.id.edit_sfz, ID_CARD);
        Ui.type(add, R.id.edit_yhk, cardNo);
        // The bank name appears only after the card number has been looked up by a reply; a wrong
        // lookup times out here rather than failing later.
        backend.waitFor(() -> bank.equals(Ui.text(add, R.id.txt_yinhang_name)));
        Ui.type(add, R.id.edit_sjh, BANK_PHONE);
        return sendCode(add);
    }

    private String sendCode(ActivityAddBCard add) {
        // Without the reset, lastToast would still return the previous toast, and the wait below
        // would return at once with a stale message.
        ShadowToast.reset();
        Ui.click(add, R.id.txt_sendyzm);
        backend.waitFor(() -> Ui.lastToast() != null);
        return Ui.lastToast();
    }

    /** The list's rows, once the screen has laid out n of them. */
    private List<View> rows(Activity a, int n) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Rows are laid out only after the list reply; n of 0 waits for an emptied list.
        backend.waitFor(() -> list.getChildCount() == n);
        List<View> out = new java.util.ArrayList<>();
        for (int i = 0; i < n; i++) out.add(list.getChildAt(i));
        return out;
    }

    @Test
    public void addCardFromTheWithdrawDialogGoesOnToSetThePayPassword() throws Exception {
        MainActivity main = signedIn(backend).get();
        Ui.click(main, R.id.txt_tixian);
        // Tapping withdraw shows a MsgDialog here; its OK button opens ActivityAddBCard.
        MsgDialog dialog = (MsgDialog) ShadowDialog.getLatestDialog();
        dialog.txt_ok.performClick();
        ActivityAddBCard add = Ui.follow(main, ActivityAddBCard.class);

        fillAndSendCode(add, "张三", "6222020000000001", "中国工商银行");
        // This deposit card keeps the security-code row hidden, unlike the credit card in the next
        // test.
        assertEquals(View.GONE, add.findViewById(R.id.rela_aqm).getVisibility());
        backend.waitFor(() -> Ui.text(add, R.id.txt_show_sing1).length() > 0);
        Ui.click(add, R.id.txt_show_sing1);
        ActivityXyWeb web = Ui.follow(add, ActivityXyWeb.class);
        assertEquals("《中国工商银行快捷支付服务协议》", Ui.text(web, R.id.txt_xieyi));
        // The agreement page is loaded with the looked-up bank's code, ICBC for 中国工商银行.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("bankCode=ICBC"));

        Ui.type(add, R.id.edit_yzm, backend.player().lastSms(BANK_PHONE));
        Ui.click(add, R.id.txt_next);
        // The first next is refused because the agreement box img_acce is not ticked; the second,
        // after ticking it, goes through.
        assertEquals("请确认支付协议", Ui.lastToast());
        Ui.click(add, R.id.img_acce);
        Ui.click(add, R.id.txt_next);
        backend.waitFor(add::isFinishing);
        ActivitySetPayPassOne one = Ui.follow(add, ActivitySetPayPassOne.class);
        typeCode(one, "246810");
        ActivitySetPayPassTwo two = Ui.follow(one, ActivitySetPayPassTwo.class);
        typeCode(two, "246810");
        backend.waitFor(two::isFinishing);
        ActivityBankBindOK ok = Ui.follow(two, ActivityBankBindOK.class);
        Ui.click(ok, R.id.txt_ok);
        assertTrue(ok.isFinishing());

        PlayerApi.User u = backend.player().user(PHONE);
        assertEquals("246810", u.payPassword);
        assertEquals("张三", u.name);
        assertEquals("DEPOSIT", u.cards.get(0).bankType);
    }

    @Test
    public void creditCardAsksForSecurityCodeAndExpiry() throws Exception {
        // A pay password set in advance means no set-password screens follow the bind (asserted
        // further down).
        backend.player().user(PHONE).payPassword = "135790";
        MainActivity main = signedIn(backend).get();
        Ui.click(main, R.id.line_wode);
        Ui.click(main, R.id.rela_mybanks);
        ActivityMyBankCards cards = Ui.follow(main, ActivityMyBankCards.class);
        Ui.click(cards, R.id.line_add);
        ActivityAddBCard add = Ui.follow(cards, ActivityAddBCard.class);

        assertEquals(View.GONE, add.findViewById(R.id.rela_aqm).getVisibility());
        Ui.type(add, R.id.edit_yhk, "6253300000000001");
        // The credit card's lookup reveals the security-code row; the question mark beside it
        // opens an explanation dialog.
        backend.waitFor(() -> add.findViewById(R.id.rela_aqm).getVisibility() == View.VISIBLE);
        Ui.click(add, R.id.rela_aqm_ts);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(Ui.texts(tip.getWindow().getDecorView()).contains("安全码说明"));
        tip.findViewById(R.id.txt_ok).performClick();
        assertFalse(tip.isShowing());

        // The code is asked for without the card's fields; the bank refuses it.
        assertEquals("安全码格式不正确", fillAndSendCode(add, "李四", "6253300000000001", "中国工商银行"));
        Ui.type(add, R.id.edit_aqm, "123");
        // Month 13 is refused with 有效期格式不正确; 12 at the next step is accepted.
        Ui.type(add, R.id.edit_yxqyue, "13");
        Ui.type(add, R.id.edit_yxqnian, "28");
        assertEquals("有效期格式不正确", sendCode(add));
        Ui.type(add, R.id.edit_yxqyue, "12");
        sendCode(add);
        // After the countdown a second code starts it again.
        Ui.idleFor(60000);
        assertTrue(add.findViewById(R.id.txt_sendyzm).isEnabled());
        sendCode(add);
        assertFalse(add.findViewById(R.id.txt_sendyzm).isEnabled());

        Ui.type(add, R.id.edit_yzm, backend.player().lastSms(BANK_PHONE));
        Ui.click(add, R.id.img_acce);
        // Emptying the year after the code was sent exercises the check done on next, which toasts
        // before any request is made.
        Ui.type(add, R.id.edit_yxqnian, "");
        Ui.click(add, R.id.txt_next);
        assertEquals("请输入信用卡有效期年份", Ui.lastToast());
        Ui.type(add, R.id.edit_yxqnian, "28");
        Ui.click(add, R.id.txt_next);
        backend.waitFor(add::isFinishing);
        // A pay password is already set: the flow ends here.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals("CREDIT", backend.player().user(PHONE).cards.get(0).bankType);
    }

    @Test
    public void supportedBanksListEachBanksKinds() throws Exception {
        MainActivity main = signedIn(backend).get();
        Ui.click(main, R.id.line_wode);
        Ui.click(main, R.id.rela_shiming);
        ActivityAddBCard add = Ui.follow(main, ActivityAddBCard.class);
        Ui.click(add, R.id.txt_suppot);
        ActivitySuppBank banks = Ui.follow(add, ActivitySuppBank.class);
        // Waits until seven bank rows are laid out, then reads each row's visible texts in order.
        List<View> rows = rows(banks, 7);
        assertEquals("[中国工商银行, 储蓄卡, 信用卡]", Ui.texts(rows.get(0)).toString());
        assertEquals("[中国农业银行, 储蓄卡]", Ui.texts(rows.get(1)).toString());
        for (View row : rows) assertNotNull(row.findViewById(R.id.img_card_logo).getBackground());
        // The first row's holder bound again to a deposit-only bank.
        ((RecyclerView) banks.findViewById(R.id.recycler_view)).getAdapter().bindViewHolder(
                ((RecyclerView) banks.findViewById(R.id.recycler_view)).getChildViewHolder(rows.get(0)), 1);
        // Rebinding row 0's holder with position 1 shows two texts where it had three, so a reused
        // holder drops the 信用卡 label.
        assertEquals("[中国农业银行, 储蓄卡]", Ui.texts(rows.get(0)).toString());
    }

    @Test
    public void myCardsSelectAndUnbindWithThePayPassword() throws Exception {
        backend.player().user(PHONE).payPassword = "135790";
        // Two cards are seeded before sign-in; the first row is this one, drawn on card_green.
        backend.wallet().card(PHONE, "6228480000000001");
        backend.wallet().card(PHONE, "6217000000000001");
        MainActivity main = signedIn(backend).get();
        Ui.click(main, R.id.line_wode);
        Ui.click(main, R.id.rela_mybanks);
        ActivityController<ActivityMyBankCards> controller = Robolectric.buildActivity(ActivityMyBankCards.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ActivityMyBankCards cards = controller.get();
        View abc = rows(cards, 2).get(0);
        assertEquals(R.mipmap.card_green, shadowOf(abc.findViewById(R.id.rela_card_bg).getBackground()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, abc.findViewById(R.id.txt_jiebang).getVisibility());
        // Tapping the card selects it and shows its unbind button; rows are fetched again because
        // the list redraws.
        abc.findViewById(R.id.rela_card_bg).performClick();
        abc = rows(cards, 2).get(0);
        assertEquals(View.VISIBLE, abc.findViewById(R.id.txt_jiebang).getVisibility());
        abc.findViewById(R.id.txt_jiebang).performClick();

        ActivityJieBangPwd pwd = Ui.follow(cards, ActivityJieBangPwd.class);
        typeCode(pwd, "111111");
        // The wrong password 111111 only toasts an error; both cards are still stored.
        backend.waitFor(() -> "支付密码错误".equals(Ui.lastToast()));
        assertEquals(2, backend.player().user(PHONE).cards.size());
        EditText keys = (EditText) ((ViewGroup) pwd.findViewById(R.id.icv_1)).getChildAt(0);
        // Six DEL key events clear the six digits already typed, so the right password starts from
        // an empty field.
        for (int i = 0; i < 6; i++) keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        typeCode(pwd, "135790");
        backend.waitFor(() -> "解绑成功".equals(Ui.lastToast()));
        ActivityJieBangOK ok = Ui.follow(pwd, ActivityJieBangOK.class);
        Ui.click(ok, R.id.txt_ok);
        assertTrue(pwd.isFinishing());

        // Pause and resume reload the list, which now holds the one remaining card.
        controller.pause().resume();
        assertEquals("中国建设银行", Ui.texts(rows(cards, 1).get(0)).get(0));

        // A reply changes the shown list on the main thread only, not when "nobcard" is written.
        backend.player().user(PHONE).cards.clear();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Polls for up to 15 s without running the looper, so the "nobcard" value can be written
        // while the adapter still keeps its one item; rows(cards, 0) then runs the looper and the
        // list empties.
        for (int i = 0; i < 1500 && !"0".equals(SPUtils.getInstance().getString("nobcard")); i++) Thread.sleep(10);
        assertEquals(1, ((RecyclerView) cards.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        rows(cards, 0);
    }

    @Test
    public void realNameByAddingACardThenShowsTheVerifiedPerson() throws Exception {
        ActivityController<MainActivity> controller = signedIn(backend);
        MainActivity main = controller.get();
        Ui.click(main, R.id.line_wode);
        // A newly seeded user shows 未认证 until a card is bound.
        backend.waitFor(() -> "未认证".equals(Ui.text(main, R.id.txt_real_status)));
        Ui.click(main, R.id.rela_shiming);
        ActivityAddBCard add = Ui.follow(main, ActivityAddBCard.class);
        fillAndSendCode(add, "王五", "6217990000000001", "中国邮政储蓄银行");
        Ui.type(add, R.id.edit_yzm, backend.player().lastSms(BANK_PHONE));
        Ui.click(add, R.id.img_acce);
        Ui.click(add, R.id.txt_next);
        backend.waitFor(add::isFinishing);
        ActivitySetPayPassOne one = Ui.follow(add, ActivitySetPayPassOne.class);
        typeCode(one, "864200");
        ActivitySetPayPassTwo two = Ui.follow(one, ActivitySetPayPassTwo.class);
        typeCode(two, "864200");
        backend.waitFor(two::isFinishing);
        ActivityChangeOK ok = Ui.follow(two, ActivityChangeOK.class);
        // Reached from the real-name entry, the flow ends on ActivityChangeOK with 认证成功 rather
        // than on ActivityBankBindOK.
        assertEquals("认证成功", Ui.text(ok, R.id.txt_tis));
        Ui.click(ok, R.id.txt_ok);

        // Resuming the main screen fetches the profile again, which now reports 已认证.
        controller.pause().resume();
        backend.waitFor(() -> "已认证".equals(Ui.text(main, R.id.txt_real_status)));
        Ui.click(main, R.id.rela_shiming);
        ActivityYIrenzheng verified = Ui.follow(main, ActivityYIrenzheng.class);
        // The verified screen masks the name to its last character and the phone to its first
        // three and last four digits.
        assertEquals("*五", Ui.text(verified, R.id.txt_name));
        assertEquals("138****0000", Ui.text(verified, R.id.txt_phone));
    }
}
