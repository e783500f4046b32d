/*
 * Runs the merchant console's reissue and order-statistics pages end to end. Tests seed the stub
 * merchant M10001 through MerchantApi or real HTTP posts, open the console, and drive its dialogs,
 * wheels and pull gestures. They then compare what the screens show with what the stub recorded.
 * Replies arrive asynchronously, so every wait goes through backend.waitFor. pick and time act on
 * whichever dialog was shown last, so the matching control has to be clicked just before each
 * call.
 */
package com.teltatec.aiyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.contrarywind.view.WheelView;
import com.teltatec.aiyoubao.bean.OrderRecordBean;
import com.teltatec.aiyoubao.bean.ReissueListBean;
import com.teltatec.aiyoubao.net.ErrorResponse;
import com.teltatec.aiyoubao.net.HttpClient;
import com.teltatec.aiyoubao.net.HttpParams;
import com.teltatec.aiyoubao.net.NetWorkCallback;
import com.teltatec.aiyoubao.ui.ActivityAccount;
import com.teltatec.aiyoubao.ui.ActivityOrderRecord;
import com.teltatec.aiyoubao.ui.ActivityRecharge;
import com.teltatec.aiyoubao.ui.ActivityReissueReocde;
import com.teltatec.aiyoubao.ui.ActivityWholeReissue;
import com.teltatec.aiyoubao.ui.OrderRecodeDetailsActivity;
import com.teltatec.aiyoubao.ui.ReissueRecodeDetailsActivity;
import com.teltatec.aiyoubao.util.CustomTitle;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import stubserver.Merchant;
import stubserver.MerchantApi;
import stubserver.StubServer;

/** The merchant console's reissue (补发情况) and order (订单统计) pages and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class ReissueOrdersTest {
    /**
     * Each test has its own backend, so orders and reissues seeded in one test never reach
     * another.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void manualRechargeRefreshesTheOverview() throws Exception {
        ActivityAccount account = page(R.id.reissue_menu);
        // Waiting for the overview to load first gives a known 0.00 baseline before recharging.
        backend.waitFor(() -> "0.00".equals(Ui.text(account, R.id.reissue_num)));
        Ui.click(account, R.id.self_reissue);
        ActivityRecharge recharge = Ui.follow(account, ActivityRecharge.class);
        // Both pickers are filled from network replies; clicking earlier would leave nothing to
        // pick.
        backend.waitFor(() -> recharge.getSelectGroupDialog() != null && recharge.getSelectPayProductDialog() != null);
        Ui.type(recharge, R.id.rechage_user_account, "player01");
        pickGroupAndArea(recharge, R.id.rechage_select_group, R.id.rechage_select_area, recharge::getSelectAreaDialog);
        Ui.click(recharge, R.id.rechage_price_type);
        // Third entry on the pay-product wheel; the record checked below expects pay code AYB from
        // it.
        pick(2);
        Ui.type(recharge, R.id.rechage_input_price, "50");
        // Checking options 1 and 3 is expected to reach the server as manualType "1_3".
        Ui.click(recharge, R.id.rechage_check_1);
        Ui.click(recharge, R.id.rechage_check_3);
        Ui.click(recharge, R.id.rearge_ok);
        backend.waitFor(recharge::isFinishing);
        assertEquals("充值已提交，分区加载后发送", Ui.lastToast());
        JSONObject r = merchant().reissues.get(0);
        // One joined string checks, in order, the type, player, partition, channel, pay code,
        // amount and manual type the request carried.
        assertEquals("MANUAL player01 一区 爱游宝 AYB 50.00 1_3", String.join(" ", r.getString("reissueType"),
                r.getString("rechargeNumber"), r.getString("partitionName"), r.getString("channelName"),
                r.getString("payCode"), r.getString("rechargeAmount"), r.getString("manualType")));
        // The reissued total rises to the 50.00 recharged, while the successful total stays 0.00
        // until the stub's status changes.
        backend.waitFor(() -> "50.00".equals(Ui.text(account, R.id.reissue_num)));
        assertEquals("0.00", Ui.text(account, R.id.success_reissue_num));

        // After the stub sets this serial number to status "1", pulling the refresh layout down
        // reloads the overview, and the successful total is expected to reach 50.00.
        api().setReissueStatus("M10001", r.getString("serialNumber"), "1");
        drag(account.findViewById(R.id.reissue_refresh), 50, 400);
        backend.waitFor(() -> "50.00".equals(Ui.text(account, R.id.success_reissue_num)));
    }

    @Test
    public void wholeReissueReissuesThePaidOrdersWithinTheQuota() throws Exception {
        // Three paid orders of 30, 20 and 40 and one failed order of 15, all in the first
        // partition.
        for (String[] o : new String[][]{{"30", "SUCCESS"}, {"20", "SUCCESS"}, {"40", "SUCCESS"}, {"15", "FAIL"}}) {
            order(partitionId(), "p" + o[0], o[0], o[1], null);
        }
        ActivityAccount account = page(R.id.reissue_menu);
        Ui.click(account, R.id.whole_reissue);
        ActivityWholeReissue whole = Ui.follow(account, ActivityWholeReissue.class);
        backend.waitFor(() -> whole.getSelectGroupDialog() != null);
        pickGroupAndArea(whole, R.id.whole_select_group, R.id.whole_select_area, whole::getSelectAreaDialog);
        Ui.click(whole, R.id.whole_is_auto_reissue);
        // The expected outcome with a quota of 60: 30 and 20 are taken (sum 50), and adding 40
        // would make 90, so it is left out. The failed 15 is not counted, which gives two
        // reissues.
        Ui.type(whole, R.id.whole_reissuequota, "60");
        Ui.click(whole, R.id.whole_reissue_2);
        Ui.click(whole, R.id.whole_reissue_ok);
        backend.waitFor(whole::isFinishing);
        assertEquals("整区补发完成，补发2笔", Ui.lastToast());
        JSONObject job = merchant().reissueJobs.get(0);
        // Joined so that one assertion checks isAutoReissue, isCleanData and autoType, in that
        // order.
        assertEquals("0 1 2", job.getString("isAutoReissue") + " " + job.getString("isCleanData") + " " + job.getString("autoType"));
        List<String> rows = new ArrayList<>();
        for (JSONObject r : merchant().reissues) {
            rows.add(r.getString("reissueType") + " " + r.getString("rechargeNumber") + " " + r.getString("partitionName"));
        }
        assertEquals("[WHOLE p30 一区, WHOLE p20 一区]", rows.toString());
        // The overview then shows 50.00, the 30 plus 20 reissued.
        backend.waitFor(() -> "50.00".equals(Ui.text(account, R.id.reissue_num)));
    }

    @Test
    public void missingFieldsStopTheRequestWithTheirMessage() throws Exception {
        ActivityAccount account = page(R.id.reissue_menu);
        Ui.click(account, R.id.self_reissue);
        ActivityRecharge recharge = Ui.follow(account, ActivityRecharge.class);
        backend.waitFor(() -> recharge.getSelectAreaDialog() != null && recharge.getSelectPayProductDialog() != null);
        // Each confirm with fields missing stops at the first empty one, in form order: account,
        // area, recharge method, amount.
        Ui.click(recharge, R.id.rearge_ok);
        assertEquals("请输入玩家账号", Ui.lastToast());
        Ui.type(recharge, R.id.rechage_user_account, "player01");
        Ui.click(recharge, R.id.rearge_ok);
        assertEquals("请选择分区", Ui.lastToast());
        // The area wheel is used here without choosing a group; its dialog already exists, as the
        // wait above checked.
        Ui.click(recharge, R.id.rechage_select_area);
        pick(0);
        Ui.click(recharge, R.id.rearge_ok);
        assertEquals("请选择充值方式", Ui.lastToast());
        Ui.click(recharge, R.id.rechage_price_type);
        pick(0);
        Ui.click(recharge, R.id.rearge_ok);
        assertEquals("请输入充值金额", Ui.lastToast());
        assertFalse(recharge.isFinishing());

        // The whole-reissue form is opened from the console while the recharge form stays open.
        Ui.click(account, R.id.whole_reissue);
        ActivityWholeReissue whole = Ui.follow(account, ActivityWholeReissue.class);
        backend.waitFor(() -> whole.getSelectAreaDialog() != null);
        Ui.click(whole, R.id.whole_reissue_ok);
        assertEquals("请选择分区", Ui.lastToast());
        Ui.click(whole, R.id.whole_select_area);
        pick(0);
        Ui.click(whole, R.id.whole_reissue_ok);
        // Without an auto-reissue time this form refuses too, and neither form has stored a
        // reissue or a job.
        assertEquals("请选择自动补发时间", Ui.lastToast());
        assertFalse(whole.isFinishing());
        assertTrue(merchant().reissues.isEmpty() && merchant().reissueJobs.isEmpty());

        Ui.click(whole, R.id.auto_reissue_time);
        // A date in the coming year keeps the chosen time in the future whenever the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // The values go to the dialog's number wheels in the order they appear: year, month, day,
        // hour, minute.
        time(year, 1, 1, 10, 0);
        Ui.click(whole, R.id.whole_reissue_ok);
        backend.waitFor(whole::isFinishing);
        assertEquals("整区补发已保存，将于" + year + "-01-01 10:00:00自动补发", Ui.lastToast());
        // Saving a scheduled job reissues nothing yet.
        assertTrue(merchant().reissues.isEmpty());
    }

    @Test
    public void reissueRecordsPageOnAndOpenTheirDetails() throws Exception {
        ActivityAccount account = page(R.id.reissue_menu);
        // Twelve manual recharges of 1 to 12 over HTTP; the first page is expected to hold ten, so
        // two more need a load-more.
        for (int i = 1; i <= 12; i++) manual("p" + i, partitionId(), String.valueOf(i));
        Ui.click(account, R.id.reissue_recode_bt);
        ActivityReissueReocde records = Ui.follow(account, ActivityReissueReocde.class);
        backend.waitFor(() -> records.getDataList().size() == 10);
        // A failed load-more first, which must leave the list working for the real one that
        // follows.
        failedLoadMore(records, ServerApi.ACCOUNT_REISSUE_LIST, R.id.reissue_refresh, R.id.reissue_list);
        loadMore(records, R.id.reissue_refresh, R.id.reissue_list);
        backend.waitFor(() -> records.getDataList().size() == 12);
        // A third pull finds nothing more: after idling the count is still 12 and the no-data view
        // stays hidden.
        loadMore(records, R.id.reissue_refresh, R.id.reissue_list);
        Ui.idleFor(500);
        assertEquals(12, records.getDataList().size());
        assertEquals(View.GONE, records.findViewById(R.id.no_reissue_data_view).getVisibility());

        RecyclerView list = records.findViewById(R.id.reissue_list);
        // Back at the top, the first child is the newest record, p12 for 12.00, as the details
        // check expects.
        list.scrollToPosition(0);
        Ui.idleFor(100);
        list.getChildAt(0).performClick();
        ReissueRecodeDetailsActivity details = Ui.follow(records, ReissueRecodeDetailsActivity.class);
        List<String> texts = Ui.texts(details.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(merchant().reissues.get(11).getString("serialNumber"))
                && texts.contains("p12") && texts.contains("12.00元") && texts.contains("手动充值"));
        // Ends with a refresh on a broken path, which must clear the rows rather than keep the old
        // ones.
        failedRefresh(records, ServerApi.ACCOUNT_REISSUE_LIST, R.id.reissue_refresh, list);
    }

    @Test
    public void reissueRecordFiltersReachTheRequest() throws Exception {
        ActivityAccount account = page(R.id.reissue_menu);
        String second = secondPartition();
        // Seeds p1 10 in the first partition, p1 20 in the second, p2 30, and p1 40, whose status
        // is then set to "1". The paid order of 50 plus a saved window covering today are expected
        // to add a fifth record.
        manual("p1", partitionId(), "10");
        manual("p1", second, "20");
        manual("p2", partitionId(), "30");
        manual("p1", partitionId(), "40");
        api().setReissueStatus("M10001", merchant().reissues.get(3).getString("serialNumber"), "1");
        order(partitionId(), "p1", "50", "SUCCESS", null);
        post(ServerApi.ACCOUNT_SAVE_AUTO, "partitionId", partitionId(), "reissueStartTime", LocalDate.now() + " 00:00:00",
                "reissueEndTime", LocalDate.now() + " 23:59:59", "isAutoReissue", 0, "isCleanData", 0);
        Ui.click(account, R.id.reissue_recode_bt);
        ActivityReissueReocde records = Ui.follow(account, ActivityReissueReocde.class);
        records.onWindowFocusChanged(true);
        backend.waitFor(() -> records.getDataList().size() == 5);

        Ui.click(records, R.id.reissue_search);
        // Searching by the third record's ratId alone returns only that record, the 30.00 one.
        Ui.type(records, R.id.reissue_select_picinum, merchant().reissues.get(2).getString("ratId"));
        Ui.click(records, R.id.reissue_select_search);
        backend.waitFor(() -> amounts(records.getDataList()).equals("[30.00]"));

        Ui.click(records, R.id.reissue_search);
        // Clearing the serial field so it does not narrow the next search.
        Ui.type(records, R.id.reissue_select_picinum, "");
        // Type 1, status 3, player p1 and the first group's first area together are expected to
        // leave just the 10.00 record. The 20 sits in the second partition and the 30 belongs to
        // p2.
        Ui.click(records, R.id.reissue_select_type);
        pick(1);
        Ui.click(records, R.id.reissue_select_status);
        pick(3);
        Ui.type(records, R.id.reissue_user_account, "p1");
        pickGroupAndArea(records, R.id.reissue_select_group, R.id.reissue_select_area, records::getSelectAreaDialog);
        Ui.click(records, R.id.reissue_select_search);
        backend.waitFor(() -> amounts(records.getDataList()).equals("[10.00]"));
        // another group drops the area picked in the first
        Ui.click(records, R.id.reissue_search);
        Ui.click(records, R.id.reissue_select_group);
        // Index 1 is the group secondPartition added, whose single partition holds the 20.00
        // record.
        pick(1);
        Ui.click(records, R.id.reissue_select_search);
        backend.waitFor(() -> amounts(records.getDataList()).equals("[20.00]"));

        Ui.click(records, R.id.reissue_search);
        Ui.click(records, R.id.reissue_select_start_time);
        // A start time in the coming year matches no record, so the list empties and the no-data
        // view shows.
        time(Calendar.getInstance().get(Calendar.YEAR) + 1, 1, 1, 0, 0);
        Ui.click(records, R.id.reissue_select_search);
        backend.waitFor(() -> records.findViewById(R.id.no_reissue_data_view).getVisibility() == View.VISIBLE);
        assertTrue(records.getDataList().isEmpty());
    }

    @Test
    public void orderStatisticsCountTodayAndYesterday() throws Exception {
        // Today has one paid order of 100 and one failed order of 50; yesterday has one paid order
        // of 20.
        order(partitionId(), "p1", "100", "SUCCESS", null);
        order(partitionId(), "p2", "50", "FAIL", null);
        order(partitionId(), "p3", "20", "SUCCESS", LocalDate.now().minusDays(1) + " 10:00:00");
        ActivityAccount account = page(R.id.order_menu);
        backend.waitFor(() -> "100.00".equals(Ui.text(account, R.id.today_order_num)));
        // The failed order counts in neither the successes nor the amount (100.00, not 150.00).
        // Income is 99.4% of the paid amount: 100 gives 99.40 and 20 gives 19.88.
        assertEquals("1 99.40 1 20.00 19.88", String.join(" ", Ui.text(account, R.id.today_succes_num),
                Ui.text(account, R.id.today_income_num), Ui.text(account, R.id.yesterday_succes_num),
                Ui.text(account, R.id.yesterday_order_num), Ui.text(account, R.id.yesterday_income_num)));
    }

    @Test
    public void orderRecordsPageOnAndOpenTheirDetails() throws Exception {
        // Twelve paid orders of 1 to 12 by players p1 to p12.
        for (int i = 1; i <= 12; i++) order(partitionId(), "p" + i, String.valueOf(i), "SUCCESS", null);
        ActivityAccount account = page(R.id.order_menu);
        Ui.click(account, R.id.search_order_list);
        ActivityOrderRecord records = Ui.follow(account, ActivityOrderRecord.class);
        backend.waitFor(() -> records.getDataList().size() == 10);
        failedLoadMore(records, ServerApi.ACCOUNT_ORDER_LIST, R.id.order_refresh, R.id.order_list);
        loadMore(records, R.id.order_refresh, R.id.order_list);
        backend.waitFor(() -> records.getDataList().size() == 12);
        loadMore(records, R.id.order_refresh, R.id.order_list);
        Ui.idleFor(500);
        assertEquals(12, records.getDataList().size());
        assertEquals(View.GONE, records.findViewById(R.id.no_order_data_view).getVisibility());

        RecyclerView list = records.findViewById(R.id.order_list);
        list.scrollToPosition(0);
        Ui.idleFor(100);
        list.getChildAt(0).performClick();
        OrderRecodeDetailsActivity details = Ui.follow(records, OrderRecodeDetailsActivity.class);
        List<String> texts = Ui.texts(details.getWindow().getDecorView());
        // The top row is the last order added, p12 for 12.00, shown as paid.
        assertTrue(texts.toString(), texts.contains(merchant().orders.get(11).getString("merchantOrderNo"))
                && texts.contains("p12") && texts.contains("12.00元") && texts.contains("充值成功"));
        failedRefresh(records, ServerApi.ACCOUNT_ORDER_LIST, R.id.order_refresh, list);
    }

    @Test
    public void leavingTheConsoleBeforeItsTotalsCameNeitherCrashesNorKeepsItsPages() throws Exception {
        // Both routes hold their reply on this latch, so the console's totals and order list are
        // still pending when the activity is recreated.
        CountDownLatch left = new CountDownLatch(1);
        for (String path : new String[]{ServerApi.ACCOUNT_REISSUE_TODAYSUM, ServerApi.ACCOUNT_ORDER_LIST}) {
            backend.server().route(Backend.merchantPath(path), req -> {
                // The stub's handler waits up to 15 seconds for the latch, then replies with an
                // empty object.
                left.await(15, TimeUnit.SECONDS);
                return StubServer.Reply.ok(new JSONObject());
            });
        }
        ActivityAccount account = Console.open(backend);
        Console.loaded(backend, account);
        // The reissue page from before recreation is kept so its EventBus registration can be
        // checked afterwards.
        Object reissuePage = account.getSupportFragmentManager().findFragmentByTag("fragment_two");
        account.recreate();
        Ui.idleFor(0);
        // Releasing the replies only now makes them land on the pages that were destroyed.
        left.countDown();
        // waitFor is used as a 1.5 second pause that keeps the looper running, so late callbacks
        // run before the check.
        long end = System.currentTimeMillis() + 1500;
        backend.waitFor(() -> System.currentTimeMillis() > end);
        // The old page must have unregistered from the bus, or the bus would still hold on to it.
        assertFalse(EventBus.getDefault().isRegistered(reissuePage));
    }

    @Test
    public void orderRecordFiltersReachTheRequest() throws Exception {
        String second = secondPartition();
        // Six orders: p1 10, p1 20 in the second partition, p2 30, p1 40 with the second pay
        // product, p1 50 failed, and p1 60 from yesterday.
        order(partitionId(), "p1", "10", "SUCCESS", null);
        order(second, "p1", "20", "SUCCESS", null);
        String other = order(partitionId(), "p2", "30", "SUCCESS", null);
        order(partitionId(), "p1", "40", "SUCCESS", null, 1);
        order(partitionId(), "p1", "50", "FAIL", null);
        order(partitionId(), "p1", "60", "SUCCESS", LocalDate.now().minusDays(1) + " 10:00:00");
        ActivityAccount account = page(R.id.order_menu);
        Ui.click(account, R.id.search_order_list);
        ActivityOrderRecord records = Ui.follow(account, ActivityOrderRecord.class);
        records.onWindowFocusChanged(true);
        backend.waitFor(() -> records.getDataList().size() == 6 && records.getSelectPayProductDialog() != null);

        Ui.click(records, R.id.order_search);
        // The id that order() returned for the 30 order is used as the order number and is
        // expected to select only that order.
        Ui.type(records, R.id.order_select_ordernum, other);
        Ui.click(records, R.id.order_select_search);
        backend.waitFor(() -> orderAmounts(records.getDataList()).equals("[30.00]"));

        Ui.click(records, R.id.order_search);
        Ui.type(records, R.id.order_select_ordernum, "");
        Ui.click(records, R.id.order_select_start_time);
        LocalDate today = LocalDate.now();
        // A start of midnight today excludes yesterday's 60. Together with player p1, the first
        // area, product 0, payment status 1 and send status 3, the 10.00 order is expected to be
        // left alone.
        time(today.getYear(), today.getMonthValue(), today.getDayOfMonth(), 0, 0);
        Ui.type(records, R.id.order_user_account, "p1");
        pickGroupAndArea(records, R.id.order_select_group, R.id.order_select_area, records::getSelectAreaDialog);
        Ui.click(records, R.id.order_select_type);
        pick(0);
        Ui.click(records, R.id.order_payfor_status);
        pick(1);
        Ui.click(records, R.id.order_send_status);
        pick(3);
        Ui.click(records, R.id.order_select_search);
        backend.waitFor(() -> orderAmounts(records.getDataList()).equals("[10.00]"));
        // another group drops the area picked in the first
        Ui.click(records, R.id.order_search);
        Ui.click(records, R.id.order_select_group);
        pick(1);
        Ui.click(records, R.id.order_select_search);
        backend.waitFor(() -> orderAmounts(records.getDataList()).equals("[20.00]"));
    }

    // ---- helpers ----

    private MerchantApi api() {
        // The stub server's merchant part, through which tests seed data and read what requests
        // stored.
        return backend.server().part(MerchantApi.class);
    }

    private Merchant merchant() {
        return api().merchant("M10001");
    }

    private String partitionId() {
        return merchant().partitions.get(0).getString("id");
    }

    /** A paid, failed or pending recharge order of a player, made with pay product 0 (or the given one). */
    private String order(String partitionId, String player, String amount, String status, String time, int... product) {
        // The optional product picks a pay product by index, 0 by default. The return value is the
        // id the stub gives the order; the tests use a null time for orders counted as today.
        return api().addRechargeOrder("M10001", partitionId, merchant().products.get(product.length > 0 ? product[0] : 0)
                .getString("id"), player, amount, status, time);
    }

    /** A second group "二组" holding a second partition "二区"; returns the partition's id. */
    private String secondPartition() {
        // The edits are made while holding the merchant's monitor, so code that synchronizes on
        // the same object sees the group and the partition added together.
        Merchant m = merchant();
        synchronized (m) {
            JSONObject group = new JSONObject();
            group.put("groupsId", "9001");
            group.put("groupName", "二组");
            m.groups.add(group);
            // The new partition copies the first one's fields and then overrides id, name and
            // groups. groupsIds gets a new array, because a cloned map shares its nested values
            // and adding to it would change the first partition too.
            JSONObject p = (JSONObject) m.partitions.get(0).clone();
            p.put("id", "9002");
            p.put("partitionName", "二区");
            p.put("groupsIds", new com.alibaba.fastjson.JSONArray());
            p.getJSONArray("groupsIds").add("9001");
            m.partitions.add(p);
        }
        return "9002";
    }

    /** Posts to the merchant API with the console's token, waiting for the reply. */
    private String post(String path, Object... keyValues) {
        HttpParams params = new HttpParams();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException at
        // keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        AtomicReference<String> reply = new AtomicReference<>();
        HttpClient.post(ServerApi.getBaseUrl(path), params, new NetWorkCallback() {
            @Override
            public void onSuccess(String tag, String response) {
                reply.set(response);
            }

            @Override
            public void onFailure(String tag, ErrorResponse e) {
                // A failure is stored as text too, so the wait ends and the assertion below prints
                // it.
                reply.set(String.valueOf(e));
            }
        });
        backend.waitFor(() -> reply.get() != null);
        // The reply is the assertion's message; success means it contains a code of 200.
        assertTrue(reply.get(), reply.get().contains("\"code\":200"));
        return reply.get();
    }

    private void manual(String player, String partitionId, String amount) {
        // A manual recharge with pay code AYB, like one entered on the recharge form.
        post(ServerApi.ACCOUNT_MANUAL, "rechargeNumber", player, "partitionId", partitionId, "code", "AYB",
                "rechargeAmount", amount);
    }

    /** Opens the console and switches to a page with the title's menu. */
    private ActivityAccount page(int menuItem) throws Exception {
        ActivityAccount account = Console.open(backend);
        Console.loaded(backend, account);
        // Window focus is reported by hand before the title's menu is opened.
        account.onWindowFocusChanged(true);
        ((CustomTitle) account.findViewById(R.id.custom_title)).getRightImageLayout().performClick();
        // The menu shows as a popup window; the requested item is clicked inside the latest one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(menuItem).performClick();
        Ui.idleFor(0);
        return account;
    }

    /** Picks the first group, then (once the group's areas came) its first area. */
    private void pickGroupAndArea(Activity a, int groupId, int areaId, Supplier<Dialog> areaDialog) {
        // The area dialog is rebuilt once the chosen group's areas arrive; comparing it with the
        // one held before shows when that has happened.
        Dialog before = areaDialog.get();
        Ui.click(a, groupId);
        pick(0);
        backend.waitFor(() -> areaDialog.get() != before);
        Ui.click(a, areaId);
        pick(0);
    }

    /** Chooses an item on the wheel of the SelectTimeDialog shown last. */
    private static void pick(int index) {
        // Acts on the newest dialog, so its field must have been clicked just before.
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.pic_time_view)).setCurrentItem(index);
        d.findViewById(R.id.time_ok).performClick();
        Ui.idleFor(0);
    }

    /** Sets the wheels of the TimePickerView shown last and confirms. */
    private static void time(int... values) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Collects every view, then sets the NumberPickers in tree order, one value each; extra
        // pickers keep their value and extra values are ignored. It then clicks any text view
        // reading 确定.
        List<View> views = new ArrayList<>();
        collect(d.getWindow().getDecorView(), views);
        int i = 0;
        for (View v : views) {
            if (v instanceof NumberPicker && i < values.length) ((NumberPicker) v).setValue(values[i++]);
        }
        for (View v : views) {
            if (v instanceof android.widget.TextView && "确定".contentEquals(((android.widget.TextView) v).getText())) {
                v.performClick();
            }
        }
        Ui.idleFor(0);
    }

    /**
     * Depth-first, each parent before its children, which gives the wheel order that time() relies
     * on.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** A load-more while the list's path is broken: its spinner closes; then the path comes back. */
    private void failedLoadMore(Activity a, String path, int refreshId, int listId) {
        // The path stays broken until it is restored, and the returned list gathers requests to
        // it. One request plus the list back at translation 0 means the failure was handled and
        // the spinner closed.
        List<StubServer.Req> got = backend.breakMerchantPath(path);
        loadMore(a, refreshId, listId);
        backend.waitFor(() -> got.size() == 1 && a.findViewById(listId).getTranslationY() == 0);
        backend.restoreMerchantPaths();
    }

    /** A refresh while the list's path is broken leaves no rows of the list it cleared. */
    private void failedRefresh(Activity a, String path, int refreshId, RecyclerView list) {
        // Unlike failedLoadMore, this leaves the path broken; it is the last step of the tests
        // that call it.
        List<StubServer.Req> got = backend.breakMerchantPath(path);
        drag(a.findViewById(refreshId), 50, 400);
        backend.waitFor(() -> got.size() == 1 && list.getChildCount() == 0 && list.getTranslationY() == 0);
    }

    /** Scrolls the list to its end and pulls up. */
    private static void loadMore(Activity a, int refreshId, int listId) {
        RecyclerView list = a.findViewById(listId);
        // Scrolling to the last row first lets the pull-up count as a load-more.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Ui.idleFor(100);
        // From y 400 up to 50 pulls up; the refresh calls use 50 to 400 to pull down.
        drag(a.findViewById(refreshId), 400, 50);
    }

    private static void drag(View v, float fromY, float toY) {
        // All three events share one down time and come 10 ms apart at x 100, forming one
        // continuous gesture.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
        Ui.idleFor(0);
    }

    private static String amounts(List<ReissueListBean> rows) {
        List<String> out = new ArrayList<>();
        // Amounts as text in list order, for example "[30.00]", to compare with expected strings.
        for (ReissueListBean r : rows) out.add(r.getRechargeAmount());
        return out.toString();
    }

    private static String orderAmounts(List<OrderRecordBean> rows) {
        List<String> out = new ArrayList<>();
        for (OrderRecordBean r : rows) out.add(r.getAmount());
        return out.toString();
    }
}
