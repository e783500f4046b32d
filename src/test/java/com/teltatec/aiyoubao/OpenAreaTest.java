/*
 * Exercises the merchant console's open-area pages end to end: the template list with its
 * deletions and paging, the template editor of seven foldable sections and how typed rows survive
 * scrolling and row changes, game names, partitions with detect, load and edit, installing a
 * partition, and groups. Each test reaches a page through Console.open and the title menu
 * (openArea, openPage), acts on views, then checks both the screen and merchant M10001's records
 * held by the server's MerchantApi part, which tests also seed and read directly. Waits go through
 * backend.waitFor on a condition, and routes or broken paths on the server force refusals and HTTP
 * errors to drive the failure branches.
 */
package com.teltatec.aiyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.teltatec.aiyoubao.net.OkHttp3Client;
import com.teltatec.aiyoubao.ui.ActivityAccount;
import com.teltatec.aiyoubao.ui.ActivityAreaTemplate;
import com.teltatec.aiyoubao.ui.ActivityAreaTemplateList;
import com.teltatec.aiyoubao.ui.ActivityGameAreaList;
import com.teltatec.aiyoubao.ui.ActivityGameNameManager;
import com.teltatec.aiyoubao.ui.ActivityGroupList;
import com.teltatec.aiyoubao.ui.ActivityInstallArea;
import com.teltatec.aiyoubao.util.CustomTitle;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Merchant;
import stubserver.MerchantApi;
import stubserver.StubServer;

/** 开区情况: area templates, the template editor, game names, partitions and groups of M10001. */
@RunWith(RobolectricTestRunner.class)
public class OpenAreaTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * The server-side record of M10001; its lists are the data the app is served, so seeding them
     * shows in the app and saves made in the app show up here.
     */
    private Merchant merchant() {
        return backend.server().part(MerchantApi.class).merchant("M10001");
    }

    /** A copy of a stored record with another id and name, added to the merchant's list. */
    private JSONObject seedCopy(List<JSONObject> list, String id, String nameKey, String name, boolean oldest) {
        // Holds the Merchant's monitor while copying and inserting, so this does not interleave
        // with other code locking the same object.
        synchronized (merchant()) {
            // A JSON round trip gives a deep copy, so the new record shares nothing with
            // list.get(0); the list must not be empty.
            JSONObject o = JSON.parseObject(list.get(0).toJSONString());
            // Groups keep their id under "groupsId", all other records under "id"; a group copy
            // seeded as "7001" gets groupsId "7001".
            o.put(o.containsKey("groupsId") ? "groupsId" : "id", id);
            o.put(nameKey, name);
            // oldest puts the copy at the front of the store, otherwise at the end; eleven front
            // inserts push the original partition to index 11, as the partitions test relies on.
            list.add(oldest ? 0 : list.size(), o);
            return o;
        }
    }

    /**
     * First record whose value under key equals value as a string, or null when none does.
     */
    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            if (value.equals(o.getString(key))) return o;
        }
        return null;
    }

    /** The console's open-area page, switched to with the title's menu. */
    private ActivityAccount openArea() throws Exception {
        // Each call signs in and walks the whole path to the console again, so a second call in
        // one test opens a new console.
        ActivityAccount account = Console.open(backend);
        Console.loaded(backend, account);
        account.onWindowFocusChanged(true);
        ((CustomTitle) account.findViewById(R.id.custom_title)).getRightImageLayout().performClick();
        // The title menu opens as a PopupWindow, taken from the application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.open_area_menu).performClick();
        // The open-area page counts as shown once its partition_area button is visible.
        backend.waitFor(() -> account.findViewById(R.id.partition_area).isShown());
        return account;
    }

    /**
     * Opens the open-area page, taps one of its buttons and returns the activity that button
     * starts.
     */
    private <T extends Activity> T openPage(int buttonId, Class<T> page) throws Exception {
        ActivityAccount account = openArea();
        Ui.click(account, buttonId);
        return Ui.follow(account, page);
    }

    /** The row at a position, scrolled to. */
    private View row(RecyclerView list, int position) {
        // Scrolls first because a RecyclerView lays out only rows near the visible part; the
        // returned view is that row only until the list scrolls again and recycles it.
        list.scrollToPosition(position);
        backend.waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private void waitRows(RecyclerView list, int count) {
        // Counts adapter items, not laid-out children, and needs an exact match: a count that
        // settles on another number never passes.
        backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    private void clickIn(View parent, int id) {
        parent.findViewById(id).performClick();
        // A condition already true, used so backend.waitFor lets pending work such as the click's
        // reply be handled before the test goes on.
        backend.waitFor(() -> true);
    }

    /**
     * setText, not key events; the field's text watchers still see the change.
     */
    private static void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void waitToast(String text) {
        backend.waitFor(() -> text.equals(Ui.lastToast()));
    }

    /** Clicks a view of the dialog shown last. */
    private void inDialog(int id) {
        // The dialog Robolectric recorded as shown last, so the wanted dialog must already be
        // showing.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        backend.waitFor(() -> true);
    }

    private void tap(TagFlowLayout tags, int position) {
        tags.getChildAt(position).performClick();
    }

    private static boolean tagChecked(TagFlowLayout tags, int position) {
        // Each tag is a ViewGroup whose first child is the CompoundButton holding its checked
        // state.
        return ((CompoundButton) ((ViewGroup) tags.getChildAt(position)).getChildAt(0)).isChecked();
    }

    /** The template editor's section at a position, scrolled to and unfolded. */
    private View section(ActivityAreaTemplate editor, int position, int bodyId) {
        RecyclerView outer = editor.findViewById(R.id.template_rec_list);
        backend.waitFor(() -> outer.getAdapter() != null);
        View section = row(outer, position);
        // While editing, every section shares one bean and so one folded state: a tap may fold first.
        for (int i = 0; i < 2 && section.findViewById(bodyId).getVisibility() != View.VISIBLE; i++) {
            // At most two taps: if the shared state was open, the first tap folds and the second
            // unfolds; if the body is still hidden after two, the section is returned anyway.
            clickIn(section, R.id.template_group_view);
        }
        return section;
    }

    /** The first row of a section's own list. */
    private View firstRow(View section, int listId) {
        // The section's inner list is found by id inside the section view, then its first row
        // scrolled to.
        return row(section.findViewById(listId), 0);
    }

    /** The template list page, its game cards loaded. */
    private ActivityAreaTemplateList templateList() throws Exception {
        ActivityAreaTemplateList page = openPage(R.id.partition_area, ActivityAreaTemplateList.class);
        // The seeded merchant has three game cards.
        waitRows(page.findViewById(R.id.area_temp_list), 3);
        return page;
    }

    /** The editor for a new template of the first game. */
    private ActivityAreaTemplate newTemplate(ActivityAreaTemplateList page) {
        // A game card, not a template row, starts the editor for a new template of that game.
        row(page.findViewById(R.id.area_temp_list), 0).performClick();
        return Ui.follow(page, ActivityAreaTemplate.class);
    }

    /** Pulls a refresh layout's content, first scrolled to the end it is pulled from. */
    private static void pull(ViewGroup v, float fromY, float toY) {
        // Scrolls the content to its bottom for an upward drag (load more) or its top for a
        // downward one (refresh), so the refresh layout takes the gesture; pull(v, 400, 50) drags
        // up, pull(v, 50, 400) drags down.
        v.getChildAt(0).scrollTo(0, toY < fromY ? Integer.MAX_VALUE : 0);
        // Down, one move and up at the same x and event time; only the y change matters to the
        // refresh layout.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Waits until no request of the app is under way and the answers have been handled. */
    private void settle() {
        // mClient is the app's OkHttp client; no running calls means every request sent so far has
        // been answered.
        backend.waitFor(() -> OkHttp3Client.mClient.dispatcher().runningCallsCount() == 0);
        // One more pass so callbacks posted for those answers run too.
        backend.waitFor(() -> true);
    }

    @Test
    public void templateListShowsGamesAndTemplatesAndDeletesOnlyUnusedOnes() throws Exception {
        // Seeded at the end of the store, yet shown in the first row below.
        seedCopy(merchant().templates, "9001", "templateName", "备用模板", false);
        ActivityAreaTemplateList page = openPage(R.id.partition_area, ActivityAreaTemplateList.class);
        RecyclerView games = page.findViewById(R.id.area_temp_list);
        RecyclerView templates = page.findViewById(R.id.area_temp_list2);
        waitRows(games, 3);
        waitRows(templates, 2);
        assertEquals("热血传奇》", text(row(games, 0), R.id.item_area_title));
        assertTrue(Ui.texts(row(templates, 0)).contains("备用模板"));

        // Row 1 is the default template, which a partition uses.
        clickIn(row(templates, 1), R.id.template_delete);
        inDialog(R.id.txt_ok);
        // The server refuses the deletion, the toast shows its message and both rows stay.
        waitToast("模板已被分区使用，不能删除");
        assertEquals(2, templates.getAdapter().getItemCount());

        clickIn(row(templates, 0), R.id.template_delete);
        inDialog(R.id.txt_ok);
        waitRows(templates, 1);
        assertTrue(Ui.texts(row(templates, 0)).contains("默认模板"));
        // Deleting the unused template removes it from the store, not just from the list.
        assertEquals(null, find(merchant().templates, "id", "9001"));
    }

    @Test
    public void twoDeletionsConfirmedBeforeAnyAnswerRemoveTheirOwnRows() throws Exception {
        // Two extra templates give three rows.
        seedCopy(merchant().templates, "9001", "templateName", "备用模板", false);
        seedCopy(merchant().templates, "9002", "templateName", "新模板", false);
        ActivityAreaTemplateList page = templateList();
        RecyclerView templates = page.findViewById(R.id.area_temp_list2);
        waitRows(templates, 3);
        // Both row views are taken before any click, because later steps do not scroll.
        View[] rows = {row(templates, 0), row(templates, 1)};
        // The looper does not run between the two, so both are confirmed before either answer.
        for (View r : rows) {
            // performClick and the dialog's OK run synchronously, so both deletions are sent
            // before either answer is handled.
            r.findViewById(R.id.template_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        }
        // One row left means each answer removed the row it was confirmed for; removing by
        // position at answer time would hit the wrong row.
        waitRows(templates, 1);
        assertTrue(Ui.texts(row(templates, 0)).contains("默认模板"));
    }

    @Test
    public void failedLoadMoreIsAskedForAgainAndAFailedRefreshShowsNoStaleRows() throws Exception {
        ActivityAreaTemplateList page = templateList();
        RecyclerView templates = page.findViewById(R.id.area_temp_list2);
        waitRows(templates, 1);
        AtomicInteger calls = new AtomicInteger();
        // Replaces the template paging route; calls are counted from the first pull below, since
        // the first page loaded before this route was set.
        backend.server().route(Backend.merchantPath(ServerApi.ACCOUNT_SELECTPAGE), req -> {
            int call = calls.getAndIncrement();
            // Call 0 is the first load-more and call 2 the refresh; both fail with an HTTP error.
            if (call == 0 || call == 2) return Backend.httpError();
            JSONObject last = new JSONObject();
            last.put("id", "8000");
            last.put("templateName", "末页模板");
            JSONObject data = new JSONObject();
            // Only page 2 has a row, so the row appears only if the failed load-more asked for
            // page 2 again instead of moving on.
            data.put("list", "2".equals(req.str("pageNum")) ? List.of(last) : List.of());
            return StubServer.Reply.ok(data);
        });
        ViewGroup refresh = page.findViewById(R.id.template_refresh);
        pull(refresh, 400, 50);
        // Waits for the failed call and for the spinner to return to rest before pulling again.
        backend.waitFor(() -> calls.get() == 1 && refresh.getChildAt(0).getTranslationY() == 0);
        pull(refresh, 400, 50);
        // The retry is call 1 and gets page 2's row: one seeded template plus "末页模板".
        waitRows(templates, 2);
        assertTrue(Ui.texts(row(templates, 1)).contains("末页模板"));

        pull(refresh, 50, 400);
        backend.waitFor(() -> calls.get() == 3 && refresh.getChildAt(0).getTranslationY() == 0);
        // The refresh clears the list before asking, and its failure leaves no old rows behind.
        backend.waitFor(() -> templates.getChildCount() == 0);
    }

    @Test
    public void templateTypedInEachSectionIsSavedAndReadBackOnEdit() throws Exception {
        ActivityAreaTemplateList page = openPage(R.id.partition_area, ActivityAreaTemplateList.class);
        RecyclerView games = page.findViewById(R.id.area_temp_list);
        waitRows(games, 3);
        row(games, 0).performClick();
        ActivityAreaTemplate editor = Ui.follow(page, ActivityAreaTemplate.class);

        // One field in each of the seven sections is filled, then read back from the store and
        // from a reopened editor.
        View basic = section(editor, 0, R.id.holder_layout_1);
        type(basic, R.id.template_name, "测试模板");
        type(basic, R.id.template_gold_ratio, "20");
        type(firstRow(basic, R.id.npc_list), R.id.item_map_num, "5");
        type(firstRow(section(editor, 1, R.id.holder_layout_2), R.id.addition_send_list), R.id.send_ratio, "3");
        type(firstRow(section(editor, 2, R.id.holder_layout_3), R.id.integer_list), R.id.send_ratio, "4");
        type(firstRow(section(editor, 3, R.id.holder_layout_4), R.id.add_equip_list), R.id.send_equiment_text, "屠龙");
        // Section positions and body ids do not line up: position 4 unfolds holder_layout_7 and
        // position 5 holder_layout_5.
        type(firstRow(section(editor, 4, R.id.holder_layout_7), R.id.add_equip_list), R.id.send_name, "u20");
        View incentive = section(editor, 5, R.id.holder_layout_5);
        // The incentive section has no row until one is added.
        clickIn(incentive, R.id.item_template_add_5);
        View escitation = firstRow(incentive, R.id.add_channel_list);
        type(escitation, R.id.pay_for_price_text, "100");
        type(escitation, R.id.send_price_text, "10");
        // This field is stored as channelList[0].donationRatio, as assertSections checks.
        type(section(editor, 6, R.id.holder_layout_6), R.id.template_gold_name, "5");
        Ui.click(editor, R.id.template_commit);
        backend.waitFor(editor::isFinishing);

        // gameId "1" comes from the first game card that opened the editor.
        JSONObject saved = find(merchant().templates, "templateName", "测试模板");
        assertEquals("1", saved.getString("gameId"));
        assertEquals("20", saved.getString("subscriptionRatio"));
        assertSections(saved);

        // A fresh console and list page, so the list is loaded again from the store.
        ActivityAreaTemplateList again = openPage(R.id.partition_area, ActivityAreaTemplateList.class);
        RecyclerView templates = again.findViewById(R.id.area_temp_list2);
        // The default template plus the new one, which is shown first.
        waitRows(templates, 2);
        clickIn(row(templates, 0), R.id.template_edit);
        ActivityAreaTemplate edit = Ui.follow(again, ActivityAreaTemplate.class);
        basic = section(edit, 0, R.id.holder_layout_1);
        assertEquals("测试模板", text(basic, R.id.template_name));
        assertEquals("5", text(firstRow(basic, R.id.npc_list), R.id.item_map_num));
        assertEquals("3", text(firstRow(section(edit, 1, R.id.holder_layout_2), R.id.addition_send_list), R.id.send_ratio));
        assertEquals("4", text(firstRow(section(edit, 2, R.id.holder_layout_3), R.id.integer_list), R.id.send_ratio));
        assertEquals("屠龙", text(firstRow(section(edit, 3, R.id.holder_layout_4), R.id.add_equip_list), R.id.send_equiment_text));
        assertEquals("u20", text(firstRow(section(edit, 4, R.id.holder_layout_7), R.id.add_equip_list), R.id.send_name));
        assertEquals("100", text(firstRow(section(edit, 5, R.id.holder_layout_5), R.id.add_channel_list), R.id.pay_for_price_text));
        section(edit, 6, R.id.holder_layout_6);
        type(section(edit, 0, R.id.holder_layout_1), R.id.template_name, "测试模板二");
        Ui.click(edit, R.id.template_commit);
        backend.waitFor(edit::isFinishing);

        // Found by the saved id, so the edit updated the record instead of adding one.
        JSONObject updated = find(merchant().templates, "id", saved.getString("id"));
        assertEquals("测试模板二", updated.getString("templateName"));
        assertSections(updated);
    }

    /**
     * Maps each field typed in the editor to its key in the saved record; used after both the
     * first save and the update, so an edit must keep every section's rows.
     */
    private static void assertSections(JSONObject t) {
        assertEquals("5", t.getJSONArray("npcMapList").getJSONObject(0).getString("mapNo"));
        assertEquals("3", t.getJSONArray("additionalList").getJSONObject(0).getString("donationRatio"));
        assertEquals("4", t.getJSONArray("integralList").getJSONObject(0).getString("donationRatio"));
        assertEquals("屠龙", t.getJSONArray("equipmentList").getJSONObject(0).getString("equipmentNameNumber"));
        assertEquals("u20", t.getJSONArray("customizeList").getJSONObject(0).getString("customizeVariable"));
        JSONObject escitation = t.getJSONArray("escitationList").getJSONObject(0);
        assertEquals("100", escitation.getString("rechargeAmount"));
        assertEquals("10", escitation.getString("escitationAmount"));
        assertEquals("5", t.getJSONArray("channelList").getJSONObject(0).getString("donationRatio"));
    }

    @Test
    public void templateWithoutNameIsNotSaved() throws Exception {
        ActivityAreaTemplateList page = openPage(R.id.partition_area, ActivityAreaTemplateList.class);
        RecyclerView games = page.findViewById(R.id.area_temp_list);
        waitRows(games, 3);
        row(games, 1).performClick();
        ActivityAreaTemplate editor = Ui.follow(page, ActivityAreaTemplate.class);
        // Only the first section is unfolded, and its name field is left empty.
        section(editor, 0, R.id.holder_layout_1);
        Ui.click(editor, R.id.template_commit);
        // The toast is read at once, without waiting: the check runs before any request.
        assertEquals("请输入模板名称", Ui.lastToast());
        Ui.idleFor(500);
        // After 500 ms the editor is still open and the store still holds only the default
        // template.
        assertFalse(editor.isFinishing());
        assertEquals(1, merchant().templates.size());
    }

    @Test
    public void editorRowsKeepTheirValuesWhenRowsAreAddedOrRemoved() throws Exception {
        ActivityAreaTemplate editor = newTemplate(templateList());
        // Two quick taps: the second comes before the first's row is laid out.
        View basic = section(editor, 0, R.id.holder_layout_1);
        basic.findViewById(R.id.add_npc_bt).performClick();
        basic.findViewById(R.id.add_npc_bt).performClick();
        backend.waitFor(() -> true);
        // The third npc row exists although the second tap came before the first row was laid out,
        // and shows "1" in item_map_x.
        assertEquals("1", text(row(basic.findViewById(R.id.npc_list), 2), R.id.item_map_x));
        View equipment = section(editor, 3, R.id.holder_layout_4);
        equipment.findViewById(R.id.item_template_add_4).performClick();
        equipment.findViewById(R.id.item_template_add_4).performClick();
        backend.waitFor(() -> true);
        // The second added equipment row shows "Give" in send_jiaoben_equiment.
        assertEquals("Give", text(row(equipment.findViewById(R.id.add_equip_list), 1), R.id.send_jiaoben_equiment));

        // More integral rows than the row pool keeps: a redraw gives rows each other's views.
        View integral = section(editor, 2, R.id.holder_layout_3);
        RecyclerView integrals = integral.findViewById(R.id.integer_list);
        // Five added rows, then "10" to "16" typed into rows 0 to 6.
        for (int i = 0; i < 5; i++) clickIn(integral, R.id.item_template_add_3);
        for (int i = 0; i < 7; i++) type(row(integrals, i), R.id.send_ratio, "1" + i);
        clickIn(integral, R.id.item_template_add_3);
        // After another add redraws the list, each row still shows its own value.
        for (int i = 0; i < 7; i++) assertEquals("1" + i, text(row(integrals, i), R.id.send_ratio));

        View incentive = section(editor, 5, R.id.holder_layout_5);
        RecyclerView escitations = incentive.findViewById(R.id.add_channel_list);
        clickIn(incentive, R.id.item_template_add_5);
        clickIn(incentive, R.id.item_template_add_5);
        type(row(escitations, 0), R.id.pay_for_price_text, "100");
        // Deletes the second incentive row; the first row's value must stay, so values follow
        // rows, not positions.
        clickIn(row(escitations, 1), R.id.item_holder_5_delete);
        waitRows(escitations, 1);
        assertEquals("100", text(row(escitations, 0), R.id.pay_for_price_text));
    }

    @Test
    public void rowsTypedInASectionSurviveScrollingAwayAndBack() throws Exception {
        ActivityAreaTemplate editor = newTemplate(templateList());
        // Values are typed in sections 0, 1, 3 and 4, and a switch in section 1 is turned on.
        type(firstRow(section(editor, 0, R.id.holder_layout_1), R.id.npc_list), R.id.item_map_num, "5");
        View addition = section(editor, 1, R.id.holder_layout_2);
        type(firstRow(addition, R.id.addition_send_list), R.id.send_ratio, "3");
        addition.findViewById(R.id.show_send_text2).performClick();
        type(firstRow(section(editor, 3, R.id.holder_layout_4), R.id.add_equip_list), R.id.send_equiment_text, "屠龙");
        type(firstRow(section(editor, 4, R.id.holder_layout_7), R.id.add_equip_list), R.id.send_name, "u20");
        // Unfolding the last section scrolls the earlier ones away, so reading them back needs
        // their views bound again.
        section(editor, 6, R.id.holder_layout_6);
        assertEquals("u20", text(firstRow(section(editor, 4, R.id.holder_layout_7), R.id.add_equip_list), R.id.send_name));
        assertEquals("屠龙", text(firstRow(section(editor, 3, R.id.holder_layout_4), R.id.add_equip_list), R.id.send_equiment_text));
        addition = section(editor, 1, R.id.holder_layout_2);
        assertEquals("3", text(firstRow(addition, R.id.addition_send_list), R.id.send_ratio));
        // The switch keeps its state through the rebinding, like the typed text.
        assertTrue(((Checkable) addition.findViewById(R.id.show_send_text2)).isChecked());
        assertEquals("5", text(firstRow(section(editor, 0, R.id.holder_layout_1), R.id.npc_list), R.id.item_map_num));
    }

    @Test
    public void editedTemplateSendsTheSwitchesAndRowsItsOpenSectionsShow() throws Exception {
        // The stored default template is switched to show its additional and integral sections
        // before the editor loads it.
        JSONObject stored = merchant().templates.get(0);
        stored.put("isShowAdditional", "YES");
        stored.put("isShowIntegral", "YES");
        stored.put("browserInstructions", "WebBrowser");
        ActivityAreaTemplateList page = openPage(R.id.partition_area, ActivityAreaTemplateList.class);
        RecyclerView templates = page.findViewById(R.id.area_temp_list2);
        waitRows(templates, 1);
        clickIn(row(templates, 0), R.id.template_edit);
        ActivityAreaTemplate edit = Ui.follow(page, ActivityAreaTemplate.class);
        // Opening one section opens the shared bean, so sections bound later are bound open.
        section(edit, 1, R.id.holder_layout_2);
        // Sections 1 and 2 are unfolded without typing; their switches and rows must still be
        // sent.
        section(edit, 2, R.id.holder_layout_3);
        type(firstRow(section(edit, 3, R.id.holder_layout_4), R.id.add_equip_list), R.id.send_equiment_text, "倚天");
        type(firstRow(section(edit, 4, R.id.holder_layout_7), R.id.add_equip_list), R.id.send_name, "u30");
        Ui.click(edit, R.id.template_commit);
        backend.waitFor(edit::isFinishing);

        JSONObject saved = find(merchant().templates, "id", stored.getString("id"));
        // The switches come back "YES" from what the editor sent.
        assertEquals("YES", saved.getString("isShowAdditional"));
        assertEquals("YES", saved.getString("isShowIntegral"));
        assertEquals("倚天", saved.getJSONArray("equipmentList").getJSONObject(0).getString("equipmentNameNumber"));
        assertEquals("u30", saved.getJSONArray("customizeList").getJSONObject(0).getString("customizeVariable"));
    }

    @Test
    public void editorShowsARefusedChannelQueryAndLeavesNoSubscriberWhenClosed() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // The first channel query is refused with 400 and a message; later ones succeed with an
        // empty list.
        backend.server().route(Backend.merchantPath(ServerApi.ACCOUNT_SELECT_PAYPRODUCT), req -> calls.getAndIncrement() == 0
                ? StubServer.Reply.fail(400, "渠道查询失败") : StubServer.Reply.ok(List.of()));
        ActivityAreaTemplateList page = templateList();
        ActivityAreaTemplate refused = newTemplate(page);
        // The first editor shows the refusal's message as a toast.
        waitToast("渠道查询失败");
        ActivityAreaTemplate editor = newTemplate(page);
        RecyclerView outer = editor.findViewById(R.id.template_rec_list);
        backend.waitFor(() -> outer.getAdapter() != null);
        // Collects both editors and, below, the seven section view holders, every object that may
        // subscribe to EventBus.
        List<Object> subscribers = new ArrayList<>(List.of(refused, editor));
        for (int i = 0; i < 7; i++) subscribers.add(outer.getChildViewHolder(row(outer, i)));
        // recreate destroys each activity, which must unregister it and its holders.
        refused.recreate();
        editor.recreate();
        backend.waitFor(() -> refused.isDestroyed() && editor.isDestroyed());
        // The class name is the failure message, naming the object left registered.
        for (Object o : subscribers) assertFalse(o.getClass().getName(), EventBus.getDefault().isRegistered(o));
    }

    @Test
    public void gameListAnsweredAfterTheConsoleIsRecreatedOpensNothing() throws Exception {
        ActivityAccount account = openArea();
        CountDownLatch destroyed = new CountDownLatch(1);
        JSONObject game = new JSONObject();
        game.put("id", "1");
        // The game list comes back only once the console is gone, as when it is turned.
        backend.server().route(Backend.merchantPath(ServerApi.ACCOUNT_SELECTALL), req -> {
            // Holds the reply on the server until the console is destroyed.
            destroyed.await();
            return StubServer.Reply.ok(List.of(game));
        });
        // Answers earlier requests first, so the held call is the one install_area sends.
        settle();
        account.findViewById(R.id.install_area).performClick();
        // The console is destroyed while its game list request is still held.
        account.recreate();
        backend.waitFor(account::isDestroyed);
        destroyed.countDown();
        // The late reply is handled after the console is gone; the test passes if nothing fails
        // while handling it.
        settle();
    }

    @Test
    public void gameNamesAreListedAddedAndEdited() throws Exception {
        ActivityGameNameManager page = openPage(R.id.game_manager, ActivityGameNameManager.class);
        RecyclerView games = page.findViewById(R.id.area_temp_list);
        RecyclerView names = page.findViewById(R.id.area_temp_list2);
        waitRows(games, 3);
        waitRows(names, 1);
        assertTrue(Ui.texts(row(names, 0)).contains("1.76复古"));

        // Tapping a game card opens a dialog to add a name for that game.
        row(games, 1).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        type(add.findViewById(android.R.id.content), R.id.edit_gamename_input, "合击版");
        clickIn(add.findViewById(android.R.id.content), R.id.txt_ok);
        waitRows(names, 2);
        assertTrue(Ui.texts(row(names, 0)).contains("合击版"));
        // The new name is shown first, with its game's name.
        assertTrue(Ui.texts(row(names, 0)).contains("复古传奇"));

        clickIn(row(names, 1), R.id.game_info_edit);
        // Waits for a dialog other than the add dialog, the one opened for editing.
        backend.waitFor(() -> ShadowDialog.getLatestDialog() != add);
        View edit = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("1.76复古", text(edit, R.id.edit_gamename_input));
        type(edit, R.id.edit_gamename_input, "1.80复古");
        clickIn(edit, R.id.txt_ok);
        backend.waitFor(() -> names.getAdapter().getItemCount() == 2 && Ui.texts(row(names, 1)).contains("1.80复古"));
        // The edit changes the stored record's gameInfoName.
        assertEquals("1.80复古", merchant().gameInfos.get(0).getString("gameInfoName"));
    }

    @Test
    public void partitionsPageDetectLoadAndEditWithOtherGroups() throws Exception {
        for (int i = 0; i < 11; i++) {
            // Eleven copies go to the front of the store, which the list shows last, so the
            // original partition stays in row 0.
            seedCopy(merchant().partitions, "80" + i, "partitionName", "旧区" + i, true);
        }
        JSONObject other = seedCopy(merchant().groups, "7001", "groupName", "二组", false);
        // After eleven front inserts the original partition sits at index 11.
        JSONObject first = merchant().partitions.get(11);
        ActivityGameAreaList page = openPage(R.id.group_manager, ActivityGameAreaList.class);
        RecyclerView list = page.findViewById(R.id.area_list_content);
        // The first page shows ten of the twelve partitions.
        waitRows(list, 10);
        // Scrolls to the last row so the upward pull below loads more.
        row(list, 9);
        ViewGroup up = page.findViewById(R.id.area_list_refresh);
        // a failed load-more closes its spinner with the error, and the next one asks for that page again
        backend.breakMerchantPath(ServerApi.ACCOUNT_PARTITION_SEECTPAGE);
        // The paging path is broken, so this load-more fails.
        pull(up, 400, 50);
        // The server's error text is shown as a toast.
        waitToast("Internal Server Error");
        // The spinner has closed and the list is back at rest.
        assertEquals(0f, list.getTranslationY(), 0f);
        backend.restoreMerchantPaths();
        pull(up, 400, 50);
        // Twelve rows: the retry asked for the page that failed.
        waitRows(list, 12);
        String ip = URI.create(backend.server().host()).getHost();
        List<String> texts = Ui.texts(row(list, 0));
        // Row 0 shows the partition's name, the server host's IP and the install path.
        assertTrue(texts.toString(), texts.contains("一区") && texts.contains(ip) && texts.contains("D:\\MirServer"));

        clickIn(row(list, 0), R.id.area_list_safe);
        // Detection reports IP, port 7000, path and that the partition is not yet loaded.
        waitToast("检测通过：" + ip + ":7000 D:\\MirServer（未加载）");
        clickIn(row(list, 0), R.id.area_list_pro);
        waitToast("加载成功");
        // Loading sets the stored partition's loaded flag.
        assertTrue(first.getBooleanValue("loaded"));
        clickIn(row(list, 0), R.id.area_list_pro);
        // A second load is refused, since the partition is already loaded.
        waitToast("分区已加载，无需重复加载");

        clickIn(row(list, 0), R.id.area_list_edit);
        ActivityInstallArea edit = Ui.follow(page, ActivityInstallArea.class);
        TagFlowLayout groups = edit.findViewById(R.id.group_list_layout);
        // The edit page shows both groups, with the partition's group checked.
        backend.waitFor(() -> groups.getChildCount() == 2 && tagChecked(groups, 0));
        assertEquals("7000", Ui.text(edit, R.id.input_net_port));
        // Unchecks the first group and checks the second, so only the other group stays selected.
        tap(groups, 0);
        tap(groups, 1);
        Ui.type(edit, R.id.input_net_port, "7001");
        Ui.click(edit, R.id.install_area_commit);
        backend.waitFor(edit::isFinishing);
        // groupsIds holds only the other group's id.
        assertEquals("[\"" + other.getString("groupsId") + "\"]", first.getJSONArray("groupsIds").toJSONString());
        assertEquals("7001", first.getString("portNum"));
        // Editing the partition clears its loaded flag.
        assertFalse(first.getBooleanValue("loaded"));
        // a failed refresh leaves no rows of the list it cleared
        backend.breakMerchantPath(ServerApi.ACCOUNT_PARTITION_SEECTPAGE);
        // Scrolls back to the top so the downward pull is a refresh.
        row(list, 0);
        pull(up, 50, 400);
        backend.waitFor(() -> list.getChildCount() == 0 && list.getTranslationY() == 0);
    }

    @Test
    public void installedPartitionShowsInTheList() throws Exception {
        // A second game name, so the install page offers two.
        JSONObject second = seedCopy(merchant().gameInfos, "6001", "gameInfoName", "合击版", false);
        ActivityAccount account = openArea();
        Ui.click(account, R.id.install_area);
        // The game choice opens as a dialog; waits until it shows.
        backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView games = ShadowDialog.getLatestDialog().findViewById(R.id.select_area_list);
        waitRows(games, 3);
        row(games, 0).performClick();
        ActivityInstallArea install = Ui.follow(account, ActivityInstallArea.class);
        TagFlowLayout groups = install.findViewById(R.id.group_list_layout);
        TagFlowLayout names = install.findViewById(R.id.install_game_name_layout);
        // One group and two game names load for the chosen game.
        backend.waitFor(() -> groups.getChildCount() == 1 && names.getChildCount() == 2);

        Ui.click(install, R.id.input_game_template);
        // Confirms the template dialog's choice, the default template.
        inDialog(R.id.time_ok);
        assertEquals("默认模板", Ui.text(install, R.id.input_game_template));
        Ui.click(install, R.id.input_select_open_time);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The time picker's confirm button is found by its text "确定" among the dialog's touchable
        // views.
        for (View v : picker.getTouchables()) {
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
        }
        assertFalse(Ui.text(install, R.id.input_select_open_time).isEmpty());
        tap(groups, 0);
        tap(names, 0);
        // Game names are single choice: tapping the second unchecks the first.
        tap(names, 1);
        assertFalse(tagChecked(names, 0));
        assertTrue(tagChecked(names, 1));
        // This switch is saved as treasureOn "YES".
        Ui.click(install, R.id.input_game_ybd);
        Ui.type(install, R.id.input_net_port, "7100");
        Ui.type(install, R.id.input_net_ip, URI.create(backend.server().host()).getHost());
        Ui.type(install, R.id.input_area_name, "二区");
        // Creating the partition fails, so the page must stay open and show the error.
        backend.breakMerchantPath(ServerApi.ACCOUNT_CREATE_PARTITION);
        Ui.click(install, R.id.install_area_commit);
        waitToast("Internal Server Error");
        // After the failure the page is still open, keeping what was typed for the retry.
        assertFalse(install.isFinishing());
        backend.restoreMerchantPaths();
        Ui.click(install, R.id.install_area_commit);
        backend.waitFor(install::isFinishing);

        JSONObject saved = find(merchant().partitions, "partitionName", "二区");
        assertEquals(second.getString("id"), saved.getString("gameInfoId"));
        // isCScript "1" and the install path are saved although the test never sets them.
        assertEquals("YES", saved.getString("treasureOn"));
        assertEquals("1", saved.getString("isCScript"));
        assertEquals("D:\\MirServer", saved.getString("installPath"));
        assertFalse(saved.getString("openingTime").isEmpty());
        Ui.click(account, R.id.group_manager);
        ActivityGameAreaList page = Ui.follow(account, ActivityGameAreaList.class);
        RecyclerView list = page.findViewById(R.id.area_list_content);
        // The list now has the original partition and the new one, with the new one first.
        waitRows(list, 2);
        assertTrue(Ui.texts(row(list, 0)).containsAll(List.of("二区", "合击版")));
    }

    @Test
    public void groupsAreAddedRenamedAndDeletedWhenEmpty() throws Exception {
        ActivityGroupList page = openPage(R.id.game_group, ActivityGroupList.class);
        RecyclerView list = page.findViewById(R.id.group_title_list);
        waitRows(list, 1);
        // The merchant starts with one group, "默认分组".
        assertTrue(Ui.texts(row(list, 0)).contains("默认分组"));

        // The add dialog's view is read through its android.R.id.content.
        Ui.click(page, R.id.group_add_commit);
        View add = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        type(add, R.id.edit_gamename_input, "新组");
        clickIn(add, R.id.txt_ok);
        waitRows(list, 2);
        assertTrue(Ui.texts(row(list, 1)).contains("新组"));

        // The rename dialog opens prefilled with the current name.
        clickIn(row(list, 1), R.id.template_edit);
        View rename = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("新组", text(rename, R.id.edit_gamename_input));
        type(rename, R.id.edit_gamename_input, "新组二");
        clickIn(rename, R.id.txt_ok);
        backend.waitFor(() -> list.getAdapter().getItemCount() == 2 && Ui.texts(row(list, 1)).contains("新组二"));

        // The default group still has partitions, so the server refuses its deletion.
        clickIn(row(list, 0), R.id.template_delete);
        inDialog(R.id.txt_ok);
        waitToast("分组下还有分区，不能删除");
        // The new group is empty and is deleted.
        clickIn(row(list, 1), R.id.template_delete);
        inDialog(R.id.txt_ok);
        waitRows(list, 1);
        // The store also holds one group again.
        assertEquals(1, merchant().groups.size());
        // a failed refresh closes its spinner with the error and leaves no rows of the list it cleared
        backend.breakMerchantPath(ServerApi.ACCOUNT_SELECT_GROUPLIST);
        // The group-list path is broken, so this refresh fails.
        pull(page.findViewById(R.id.group_list_refresh), 50, 400);
        waitToast("Internal Server Error");
        // The spinner closes, and the cleared list shows no rows.
        backend.waitFor(() -> list.getChildCount() == 0 && list.getTranslationY() == 0);
    }
}
