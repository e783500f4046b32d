/*
 * Drives the merchant console's account page under Robolectric against a stub server held by the
 * Backend rule. It checks the title menu, permission overlays, overview figures, withdrawals,
 * settlements, pay-for orders and the two record lists with their filters. Each test calls open()
 * to start ActivityAccount for merchant M10001, acts through views, and uses backend.waitFor to
 * wait for replies that arrive off the main thread. Server state is seeded and read on the
 * Merchant object under its lock, and breakMerchantPath breaks a route to exercise failure
 * handling.
 */
package com.teltatec.aiyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.contrarywind.view.WheelView;
import com.teltatec.aiyoubao.ui.ActivityAccount;
import com.teltatec.aiyoubao.ui.ActivityCloseAndAccount;
import com.teltatec.aiyoubao.ui.ActivityPayForAnother;
import com.teltatec.aiyoubao.ui.ActivityPayForRecord;
import com.teltatec.aiyoubao.ui.ActivityPayForRecordDetails;
import com.teltatec.aiyoubao.ui.ActivityWithdraw;
import com.teltatec.aiyoubao.ui.ActivityWithdrawRecord;
import com.teltatec.aiyoubao.ui.ActivityWithdrawRecordDetails;
import com.teltatec.aiyoubao.util.CustomTitle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Merchant;
import stubserver.MerchantApi;
import stubserver.Merchants;
import stubserver.StubServer;

/** The merchant console's account page: permissions, overview, withdraw, settlement, pay-for, records. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A fresh Backend per test supplies the stub server; account and merchant are set by open().
     */
    @Rule
    public final Backend backend = new Backend();
    private ActivityAccount account;
    private Merchant merchant;

    @Test
    public void titleMenuSwitchesPages() throws Exception {
        open();
        // Choosing the order menu changes the title to 订单统计, shows fragment_three and hides
        // fragment_one; the account menu then brings fragment_one back.
        menu(R.id.order_menu);
        assertTrue(Ui.texts(account.findViewById(R.id.custom_title)).contains("订单统计"));
        assertTrue(account.getSupportFragmentManager().findFragmentByTag("fragment_one").isHidden());
        assertFalse(account.getSupportFragmentManager().findFragmentByTag("fragment_three").isHidden());
        menu(R.id.reissue_account);
        assertTrue(Ui.texts(account.findViewById(R.id.custom_title)).contains("我的账户"));
        assertFalse(account.getSupportFragmentManager().findFragmentByTag("fragment_one").isHidden());
    }

    @Test
    public void menuChangesNothingWhileThePermissionsAreMissing() throws Exception {
        // The permission route answers 500 with 服务器异常, and the page is opened without
        // Console.loaded. The unchanged title 我的账户 after a menu pick shows the menu did nothing.
        backend.server().route(Backend.merchantPath(ServerApi.ACCOUNT_APPPERMISSION),
                req -> StubServer.Reply.fail(500, "服务器异常"));
        account = Console.open(backend);
        account.onWindowFocusChanged(true);
        backend.waitFor(() -> "服务器异常".equals(Ui.lastToast()));
        menu(R.id.order_menu);
        assertTrue(Ui.texts(account.findViewById(R.id.custom_title)).contains("我的账户"));
    }

    @Test
    public void permissionsUnblockOnlyTheirButtonsAndAPageWithoutItStaysBlocked() throws Exception {
        // These overlays lie over the five money buttons; VISIBLE means the button stays blocked.
        int[] overlays = {R.id.account_withdraw_view, R.id.pay_for_another_view, R.id.pay_for_withdraw_view,
                R.id.pay_for_recorder_view, R.id.account_settlement_view};
        // With DaiFu granted, only the pay-for-another overlay goes GONE. Reopening after granting
        // ShouDongChongZhi alone shows it unblocks none of the five.
        backend.server().part(MerchantApi.class).setPermissions("M10001", "DaiFu", "ShouDongChongZhi");
        open();
        for (int id : overlays) {
            assertEquals(id == R.id.pay_for_another_view ? View.GONE : View.VISIBLE, account.findViewById(id).getVisibility());
        }
        backend.server().part(MerchantApi.class).setPermissions("M10001", "ShouDongChongZhi");
        open();
        for (int id : overlays) assertEquals(View.VISIBLE, account.findViewById(id).getVisibility());
    }

    @Test
    public void overviewFollowsTheAccountOnPullAndSettlementFollowsPayStatus() throws Exception {
        open();
        // The seeded merchant shows 2000.00 withdrawable and 5000.00 in, with the settlement
        // button visible.
        backend.waitFor(() -> "2000.00".equals(Ui.text(account, R.id.cash_withdraw_num)));
        assertEquals("5000.00", Ui.text(account, R.id.cash_in));
        assertEquals(View.VISIBLE, account.findViewById(R.id.account_settlement).getVisibility());
        // The merchant is edited under its lock, as every edit in this class is; payStatus "0"
        // should hide the settlement button after the next pull.
        synchronized (merchant) {
            merchant.withdrawable = new BigDecimal("1500.00");
            merchant.payStatus = "0";
        }
        // Dragging down from y 50 to 400 pulls to refresh.
        pull(account, R.id.account_refresh, 50, 400);
        backend.waitFor(() -> "1500.00".equals(Ui.text(account, R.id.cash_withdraw_num))
                && account.findViewById(R.id.account_settlement).getVisibility() == View.GONE);
        // A refused reply reaches the page through the presenter's failure callback.
        backend.server().merchantTokens.clear();
        pull(account, R.id.account_refresh, 50, 400);
        backend.waitFor(() -> "登录失效".equals(Ui.lastToast()));
        // The refused refresh leaves the last shown balance in place.
        assertEquals("1500.00", Ui.text(account, R.id.cash_withdraw_num));
    }

    @Test
    public void withdrawNeedsThePayPasswordThenBalanceAndRecordsFollow() throws Exception {
        open();
        Ui.click(account, R.id.account_withdraw_bt);
        ActivityWithdraw withdraw = Ui.follow(account, ActivityWithdraw.class);
        backend.waitFor(() -> "2000.00".equals(Ui.text(withdraw, R.id.withdraw_price)));
        // The first attempt uses a pay password other than Merchants.PAY_PASSWORD, so the page
        // must toast 支付密码错误 and stay open.
        Ui.type(withdraw, R.id.withdraw_input_price, "100.50");
        Ui.type(withdraw, R.id.withdraw_input_psw, "654321");
        Ui.click(withdraw, R.id.withdraw_ok);
        backend.waitFor(() -> "支付密码错误".equals(Ui.lastToast()));
        assertFalse(withdraw.isFinishing());
        Ui.type(withdraw, R.id.withdraw_input_psw, Merchants.PAY_PASSWORD);
        Ui.click(withdraw, R.id.withdraw_ok);
        backend.waitFor(withdraw::isFinishing);

        pull(account, R.id.account_refresh, 50, 400);
        // After the refresh, 2000.00 - 100.50 = 1899.50 remains withdrawable and 100.50 is frozen.
        backend.waitFor(() -> "1899.50".equals(Ui.text(account, R.id.cash_withdraw_num))
                && "100.50".equals(Ui.text(account, R.id.freezing_text)));
        Ui.click(account, R.id.pay_for_withdraw_record);
        ActivityWithdrawRecord records = Ui.follow(account, ActivityWithdrawRecord.class);
        RecyclerView list = records.findViewById(R.id.withdraw_list);
        backend.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        ActivityWithdrawRecordDetails details = Ui.follow(records, ActivityWithdrawRecordDetails.class);
        List<String> texts = Ui.texts(details.getWindow().getDecorView());
        // The detail page shows the amount, the 98.50 left after a 2.00 deduction, and the pending
        // status 等待审核.
        assertTrue(texts.containsAll(Arrays.asList("100.50", "98.50", "等待审核")));
    }

    @Test
    public void settlementToAccountThenToBank() throws Exception {
        open();
        backend.waitFor(() -> account.findViewById(R.id.account_settlement).getVisibility() == View.VISIBLE);
        // First 300 goes to the account, then 200 goes to the bank.
        settle("300", false);
        settle("200", true);
        synchronized (merchant) {
            // Expected figures: balance 5000.00 - 300 - 200 = 4500.00, withdrawable 2000.00 + 300
            // = 2300.00, and the 200.00 bank settlement frozen and stored as the first withdraw
            // record.
            assertEquals(new BigDecimal("4500.00"), merchant.balance);
            assertEquals(new BigDecimal("2300.00"), merchant.withdrawable);
            assertEquals(new BigDecimal("200.00"), merchant.freezing);
            assertEquals("200.00", merchant.withdraws.get(0).getString("amount"));
        }
        pull(account, R.id.account_refresh, 50, 400);
        // Today's settled total is 300 + 200 = 500.00.
        backend.waitFor(() -> "500.00".equals(Ui.text(account, R.id.tody_settledAmt)));
        // a settlement the server never took shows its error and stays open
        backend.breakMerchantPath(ServerApi.ACCOUNT_SETTLE);
        Ui.click(account, R.id.account_settlement);
        ActivityCloseAndAccount settle = Ui.follow(account, ActivityCloseAndAccount.class);
        Ui.type(settle, R.id.settle_withdraw_price, "100");
        Ui.type(settle, R.id.settle_psw, Merchants.PAY_PASSWORD);
        Ui.click(settle, R.id.settle_ok);
        backend.waitFor(() -> "Internal Server Error".equals(Ui.lastToast()));
        assertFalse(settle.isFinishing());
    }

    @Test
    public void payForAnotherWithCentsShowsInRecordsAndDetails() throws Exception {
        open();
        Ui.click(account, R.id.pay_for_another_tv);
        ActivityPayForAnother pay = Ui.follow(account, ActivityPayForAnother.class);
        backend.waitFor(() -> "2000.00".equals(Ui.text(pay, R.id.can_whithdrawal_price)));
        // Amounts with cents must survive the round trip: the record row shows 100.50元, and the
        // detail page shows 98.50 with the payee name and remark.
        Ui.type(pay, R.id.gathering_auth, "6222020000001234");
        Ui.type(pay, R.id.gathering_name, "张三");
        Ui.type(pay, R.id.input_pay_for_price, "100.50");
        Ui.type(pay, R.id.pay_for_psw, Merchants.PAY_PASSWORD);
        Ui.type(pay, R.id.pay_for_remark, "结算货款");
        Ui.click(pay, R.id.pay_for_commit);
        backend.waitFor(pay::isFinishing);

        Ui.click(account, R.id.pay_for_another_recorder);
        ActivityPayForRecord records = Ui.follow(account, ActivityPayForRecord.class);
        RecyclerView list = records.findViewById(R.id.pay_for_list);
        backend.waitFor(() -> list.getChildCount() == 1);
        assertTrue(Ui.texts(list).contains("100.50元"));
        list.getChildAt(0).performClick();
        ActivityPayForRecordDetails details = Ui.follow(records, ActivityPayForRecordDetails.class);
        assertTrue(Ui.texts(details.getWindow().getDecorView()).containsAll(Arrays.asList("98.50", "张三", "结算货款")));
    }

    @Test
    public void payForRecordsPageAndEachFilterReachesTheRequest() throws Exception {
        open();
        synchronized (merchant) {
            // Twelve orders DF101 to DF112, dated 2024-01-01 to 2024-01-12. DF101 to DF103 have
            // payType "1", and DF105 and DF110 have status 2, so each filter below gives a
            // distinct answer.
            for (int i = 1; i <= 12; i++) {
                merchant.payOrders.add(record("applyTime", String.format("2024-01-%02d 10:00:00", i),
                        "merchantOrderNo", "DF" + (100 + i), "batchNo", "PC" + (100 + i), "payType", i <= 3 ? "1" : "0",
                        "amount", "10.00", "fee", "2.00", "status", i % 5 == 0 ? 2 : 0));
            }
        }
        Ui.click(account, R.id.pay_for_another_recorder);
        ActivityPayForRecord records = Ui.follow(account, ActivityPayForRecord.class);
        records.onWindowFocusChanged(true);
        RecyclerView list = records.findViewById(R.id.pay_for_list);
        // The first page holds 10 of the 12 rows, and the list must reach its end before an upward
        // drag can load more.
        backend.waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        backend.waitFor(() -> !list.canScrollVertically(1));
        // a failed load-more is asked for again by the next one
        List<StubServer.Req> failed = backend.breakMerchantPath(ServerApi.ACCOUNT_PAY_ORDER_LIST);
        // Dragging up from 400 to 50 loads more. With the route broken, exactly one request fails
        // and the list settles back to translation 0.
        pull(records, R.id.pay_for_refresh, 400, 50);
        backend.waitFor(() -> failed.size() == 1 && list.getTranslationY() == 0);
        backend.restoreMerchantPaths();
        pull(records, R.id.pay_for_refresh, 400, 50);
        // After the route is restored, the same load-more brings the remaining two rows.
        backend.waitFor(() -> list.getAdapter().getItemCount() == 12);

        // Order number and batch number are each set alone and cleared before the next search; the
        // expected lists are in the order the rows appear, newest first.
        Ui.type(records, R.id.payfor_select_order, "DF107");
        search(records, R.id.payfor_select_search, list, "DF", "DF107");
        Ui.type(records, R.id.payfor_select_order, "");
        Ui.type(records, R.id.payfor_select_picinum, "PC104");
        search(records, R.id.payfor_select_search, list, "DF", "DF104");
        Ui.type(records, R.id.payfor_select_picinum, "");
        // Wheel row 2 of the pay type picker leaves the three payType "1" orders.
        pick(records, R.id.payfor_select_paytype, 2);
        search(records, R.id.payfor_select_search, list, "DF", "DF103", "DF102", "DF101");
        pick(records, R.id.payfor_select_paytype, 0);
        // Status row 3 alone gives the two status 2 orders. Adding start date 2024-01-06 leaves
        // DF110. With the status back at row 0 and end date 2024-01-07, the range 6 to 7 gives
        // DF107 and DF106.
        pick(records, R.id.payfor_select_status, 3);
        search(records, R.id.payfor_select_search, list, "DF", "DF110", "DF105");
        date(records, R.id.payfor_select_start_time, 2024, 1, 6);
        search(records, R.id.payfor_select_search, list, "DF", "DF110");
        pick(records, R.id.payfor_select_status, 0);
        date(records, R.id.payfor_select_end_time, 2024, 1, 7);
        search(records, R.id.payfor_select_search, list, "DF", "DF107", "DF106");
        failedSearch(records, ServerApi.ACCOUNT_PAY_ORDER_LIST, R.id.payfor_select_search, list);
    }

    @Test
    public void withdrawRecordStatusAndDateFiltersReachTheRequest() throws Exception {
        open();
        // Statuses 0, 3, 7 and 5 go to TX101 to TX104, one per record, dated 2024-02-01 to
        // 2024-02-04.
        String[] statuses = {"0", "3", "7", "5"};
        synchronized (merchant) {
            for (int i = 1; i <= 4; i++) {
                merchant.withdraws.add(record("createTime", "2024-02-0" + i + " 09:00:00", "tradeNumber", "TX10" + i,
                        "amount", "50.00", "fee", "2.00", "actualAmount", "48.00", "tradeStatus", statuses[i - 1]));
            }
        }
        Ui.click(account, R.id.pay_for_withdraw_record);
        ActivityWithdrawRecord records = Ui.follow(account, ActivityWithdrawRecord.class);
        records.onWindowFocusChanged(true);
        RecyclerView list = records.findViewById(R.id.withdraw_list);
        backend.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Wheel row 7 leaves only TX103, the record whose status is 7, shown as 拒绝提现.
        pick(records, R.id.withdraw_select_status, 7);
        search(records, R.id.withdraw_select_search, list, "TX", "TX103");
        assertTrue(Ui.texts(list).contains("拒绝提现"));
        pick(records, R.id.withdraw_select_status, 0);
        // The range 2024-02-02 to 2024-02-03 keeps TX103 and TX102, which have different statuses,
        // so status row 0 sets no status filter.
        date(records, R.id.withdraw_select_start_time, 2024, 2, 2);
        date(records, R.id.withdraw_select_end_time, 2024, 2, 3);
        search(records, R.id.withdraw_select_search, list, "TX", "TX103", "TX102");
        failedSearch(records, ServerApi.ACCOUNT_WIDTHDRAW_RECORD, R.id.withdraw_select_search, list);
    }

    private void open() throws Exception {
        // Starts the page and calls Console.loaded before giving it window focus, then keeps the
        // stub's merchant M10001 for tests to edit and inspect.
        account = Console.open(backend);
        Console.loaded(backend, account);
        account.onWindowFocusChanged(true);
        merchant = backend.server().part(MerchantApi.class).merchant("M10001");
    }

    private void menu(int item) {
        ((CustomTitle) account.findViewById(R.id.custom_title)).getRightImageLayout().performClick();
        // The popup opened by the click on the title's right slot is found as the latest
        // PopupWindow. Idling the main looper lets the page apply the pick before the caller
        // checks it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void settle(String amount, boolean toBank) {
        Ui.click(account, R.id.account_settlement);
        ActivityCloseAndAccount settle = Ui.follow(account, ActivityCloseAndAccount.class);
        // Waiting until the settle amount is shown keeps the input from being typed before the
        // page has loaded its figures.
        backend.waitFor(() -> Ui.text(settle, R.id.settle_price).length() > 0);
        if (toBank) {
            Ui.click(settle, R.id.settle_to_bank);
            assertEquals(View.VISIBLE, settle.findViewById(R.id.settle_withdraw_bankinfo).getVisibility());
        }
        Ui.type(settle, R.id.settle_withdraw_price, amount);
        Ui.type(settle, R.id.settle_psw, Merchants.PAY_PASSWORD);
        Ui.click(settle, R.id.settle_ok);
        backend.waitFor(settle::isFinishing);
    }

    private static JSONObject record(Object... keysAndValues) {
        // The true flag keeps keys in insertion order; the arguments alternate between key and
        // value.
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    /** A drag on a SmartRefreshLayout from y to y: down pulls to refresh, up loads more. */
    private static void pull(Activity activity, int id, float fromY, float toY) {
        View layout = activity.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // Down, move and up are sent at x 100, 50 ms apart, and the looper is idled so the
        // layout's reaction runs before returning.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of a SelectTimeDialog opened by the view. */
    private static void pick(Activity activity, int id, int index) {
        Ui.click(activity, id);
        // The dialog is the latest one shown; its wheel is set directly and then confirmed with
        // time_ok.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.pic_time_view)).setCurrentItem(index);
        dialog.findViewById(R.id.time_ok).performClick();
    }

    /** Picks a day in the TimePickerView opened by the view. */
    private static void date(Activity activity, int id, int year, int month, int day) {
        Ui.click(activity, id);
        List<View> views = new ArrayList<>();
        // The date dialog's views are gathered depth-first, and its first three NumberPickers are
        // taken as year, month and day in that order. The confirm button is found by its 确定 text.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        List<NumberPicker> wheels = new ArrayList<>();
        for (View v : views) if (v instanceof NumberPicker) wheels.add((NumberPicker) v);
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        wheels.get(2).setValue(day);
        for (View v : views) {
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
        }
    }

    private static void collect(View v, List<View> out) {
        // Pre-order walk: each view is added before its children.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Searches with the filters set and waits until the list shows just these record numbers. */
    private void search(Activity activity, int searchId, RecyclerView list, String prefix, String... expected) {
        Ui.click(activity, searchId);
        // Comparing for equality with the expected list checks both which rows are shown and their
        // order.
        backend.waitFor(() -> numbers(list, prefix).equals(Arrays.asList(expected)));
    }

    /** A search while the list's path is broken leaves no rows of the list it cleared. */
    private void failedSearch(Activity activity, String path, int searchId, RecyclerView list) {
        List<StubServer.Req> failed = backend.breakMerchantPath(path);
        Ui.click(activity, searchId);
        // Exactly one request must fail on the broken path, and the wait ends only when the list
        // is empty and its translation is back to 0.
        backend.waitFor(() -> failed.size() == 1 && list.getChildCount() == 0 && list.getTranslationY() == 0);
    }

    private static List<String> numbers(RecyclerView list, String prefix) {
        List<String> out = new ArrayList<>();
        // Only texts that start with the prefix count, so amounts, dates and statuses in the rows
        // are ignored.
        for (String t : Ui.texts(list)) if (t.startsWith(prefix)) out.add(t);
        return out;
    }
}
