package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teltatec.aiyoubao.ServerApi;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import static stubserver.MerchantApi.POST;
import static stubserver.MerchantApi.amount;
import static stubserver.MerchantApi.bound;
import static stubserver.MerchantApi.decimal;
import static stubserver.MerchantApi.inRange;
import static stubserver.MerchantApi.money;
import static stubserver.MerchantApi.need;
import static stubserver.MerchantApi.now;
import static stubserver.MerchantApi.ok;
import static stubserver.MerchantApi.page;
import static stubserver.MerchantApi.refuse;
import static stubserver.MerchantApi.text;

/**
 * Stand-in for the merchant backend's order part: pay products, the players' recharge orders (the
 * game servers that make them can't be had, so MerchantApi.addRechargeOrder adds them) with their
 * statistics, and reissues (手动充值, 整区补发 jobs) with their records and totals. A paid order or
 * a reissue reaches the game ("scriptStatus" 1) once its partition is loaded; until then it waits
 * as 0 (处理中).
 */
class MerchantOrders {
    private static final List<String> ORDER_STATUSES = Arrays.asList("SUCCESS", "FAIL", "PROCESSING");

    private final MerchantApi api;

    MerchantOrders(MerchantApi api) {
        this.api = api;
    }

    void seed(Merchant m) {
        addProduct(m, "支付宝", "支付宝官方", "ALIPAY", "0", "0.006");
        addProduct(m, "微信支付", "微信官方", "WXPAY", "0", "0.006");
        addProduct(m, "爱游宝", "爱游宝钱包", "AYB", "5", "0.003");
    }

    private void addProduct(Merchant m, String aliasName, String channelName, String businessCode,
                            String donationRatio, String rate) {
        JSONObject p = new JSONObject(true);
        p.put("id", api.nextId());
        p.put("aliasName", aliasName);
        p.put("businessCode", businessCode);
        p.put("channelName", channelName);
        p.put("donationRatio", donationRatio);
        p.put("rate", rate);
        m.products.add(p);
    }

    void register() {
        api.on(ServerApi.ACCOUNT_PAY_PRODUCT, POST, null, (m, req) -> {
            checkMerchantId(m, req);
            JSONArray list = new JSONArray();
            for (JSONObject p : m.products) {
                JSONObject o = new JSONObject(true);
                o.put("id", p.getString("id"));
                o.put("aliasName", p.getString("aliasName"));
                o.put("businessCode", p.getString("businessCode"));
                list.add(o);
            }
            return ok("成功", list);
        });
        api.on(ServerApi.ACCOUNT_SELECT_PAYPRODUCT, POST, null, (m, req) -> {
            checkMerchantId(m, req);
            JSONArray list = new JSONArray();
            for (JSONObject p : m.products) {
                JSONObject o = new JSONObject(true);
                o.put("channelName", p.getString("channelName"));
                o.put("aliasName", p.getString("aliasName"));
                o.put("donationRatio", p.getString("donationRatio"));
                list.add(o);
            }
            return ok("成功", list);
        });
        api.on(ServerApi.ACCOUNT_ORDER_LIST, POST, null, this::orderList);
        api.on(ServerApi.ACCOUNT_MANUAL, POST, "ShouDongChongZhi", this::manual);
        api.on(ServerApi.ACCOUNT_SAVE_AUTO, POST, "ZhengQuBuFa", this::saveAuto);
        api.on(ServerApi.ACCOUNT_REISSUE_LIST, POST, "ChaKanBuFaJiLu", this::reissueList);
        api.on(ServerApi.ACCOUNT_REISSUE_TODAYSUM, POST, null, this::reissueSum);
    }

    /** A merchantId in the body may only name the merchant of the token ("" is the app's usual). */
    private static void checkMerchantId(Merchant m, Req req) {
        String id = text(req, "merchantId");
        if (!id.isEmpty() && !id.equals(m.merchantId)) throw new MerchantApi.Refusal(403, "无权查看其他商户");
    }

    private static JSONObject partition(Merchant m, String partitionId) {
        JSONObject p = Merchant.find(m.partitions, "id", partitionId);
        if (p == null) throw refuse("分区不存在");
        return p;
    }

    private static boolean inGroup(JSONObject partition, String groupsId) {
        JSONArray ids = partition.getJSONArray("groupsIds");
        return ids != null && ids.contains(groupsId);
    }

    private static String sendStatus(JSONObject partition) {
        return partition.getBooleanValue("loaded") ? "1" : "0";
    }

    // ---- recharge orders ----

    Object addOrder(Merchant m, String partitionId, String payProductId, String rechargeNumber,
                    String amountText, String orderStatus, String createTime) {
        JSONObject p = partition(m, partitionId);
        JSONObject product = Merchant.find(m.products, "id", payProductId);
        if (product == null) throw refuse("充值方式不存在");
        if (rechargeNumber == null || rechargeNumber.trim().isEmpty()) throw refuse("请输入玩家账号");
        BigDecimal a = amount(amountText == null ? "" : amountText, "充值金额");
        if (!ORDER_STATUSES.contains(orderStatus)) throw refuse("订单状态错误");
        String time = createTime == null ? now() : bound(createTime, false);
        BigDecimal fee = a.multiply(new BigDecimal(product.getString("rate"))).setScale(2, RoundingMode.HALF_UP);
        JSONObject o = new JSONObject(true);
        o.put("createTime", time);
        o.put("merchantOrderNo", api.nextNumber("CZ"));
        o.put("orderNo", api.nextNumber("AYB"));
        o.put("rechargeNumber", rechargeNumber.trim());
        o.put("orderStatus", "PROCESSING");
        o.put("scriptStatus", "0");
        o.put("amount", money(a));
        o.put("partitionId", p.getString("id"));
        o.put("partitionName", p.getString("partitionName"));
        o.put("payTypeId", product.getString("id"));
        o.put("payTypeName", product.getString("aliasName"));
        o.put("businessCode", product.getString("businessCode"));
        o.put("merchantIncome", money(a.subtract(fee)));
        o.put("finishTime", "");
        o.put("qq", "");
        m.orders.add(o);
        if (!orderStatus.equals("PROCESSING")) finishOrder(m, o, orderStatus, time);
        return o.getString("merchantOrderNo");
    }

    Object setOrderStatus(Merchant m, String merchantOrderNo, String orderStatus) {
        JSONObject o = Merchant.find(m.orders, "merchantOrderNo", merchantOrderNo);
        if (o == null) throw refuse("订单不存在");
        if (!"PROCESSING".equals(o.getString("orderStatus"))) throw refuse("订单已完成");
        if (!orderStatus.equals("SUCCESS") && !orderStatus.equals("FAIL")) throw refuse("订单状态错误");
        finishOrder(m, o, orderStatus, now());
        return null;
    }

    /** A paid order credits its income and goes to the game; a failed one is closed (-2). */
    private void finishOrder(Merchant m, JSONObject o, String orderStatus, String time) {
        o.put("orderStatus", orderStatus);
        o.put("finishTime", time);
        if (orderStatus.equals("SUCCESS")) {
            m.balance = m.balance.add(decimal(o, "merchantIncome"));
            o.put("scriptStatus", sendStatus(partition(m, o.getString("partitionId"))));
        } else {
            o.put("scriptStatus", "-2");
        }
    }

    private Reply orderList(Merchant m, Req req) {
        String from = bound(text(req, "startTime"), false);
        String to = bound(text(req, "endTime"), true);
        String orderStatus = text(req, "orderStatus");
        if (!orderStatus.isEmpty() && !ORDER_STATUSES.contains(orderStatus)) throw refuse("订单状态错误");
        String scriptStatus = text(req, "scriptStatus");
        if (!scriptStatus.isEmpty() && !Arrays.asList("1", "-1", "0", "-2").contains(scriptStatus)) {
            throw refuse("发送状态错误");
        }
        List<JSONObject> rows = filterOrders(m, req, from, to);
        JSONObject o = page(req, rows);
        putStats(o, rows, "successTotal", "successTotalAmount", "merchantTotalIncome");
        String day = from != null ? from.substring(0, 10) : LocalDate.now().toString();
        String yesterday = LocalDate.parse(day).minusDays(1).toString();
        List<JSONObject> before = filterOrders(m, req, yesterday + " 00:00:00", yesterday + " 23:59:59");
        putStats(o, before, "yesterdayTotal", "yesterdayTotalAmount", "yesterdayMerchantTotalIncome");
        return ok("成功", o);
    }

    private static List<JSONObject> filterOrders(Merchant m, Req req, String from, String to) {
        String[][] exact = {{"merchantOrderNo", "merchantOrderNo"}, {"orderNo", "orderNo"},
                {"rechargeNumber", "rechargeNumber"}, {"orderStatus", "orderStatus"},
                {"scriptStatus", "scriptStatus"}, {"payTypeId", "payTypeId"}, {"payType", "businessCode"},
                {"partitionId", "partitionId"}, {"qq", "qq"}};
        String groupId = text(req, "groupId");
        List<JSONObject> rows = new ArrayList<>();
        next:
        for (JSONObject o : m.orders) {
            if (!inRange(o.getString("createTime"), from, to)) continue;
            for (String[] key : exact) {
                String want = text(req, key[0]);
                if (!want.isEmpty() && !want.equals(o.getString(key[1]))) continue next;
            }
            if (!groupId.isEmpty()) {
                JSONObject p = Merchant.find(m.partitions, "id", o.getString("partitionId"));
                if (p == null || !inGroup(p, groupId)) continue;
            }
            rows.add(o);
        }
        return rows;
    }

    private static void putStats(JSONObject o, List<JSONObject> rows, String count, String amount, String income) {
        int n = 0;
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal earned = BigDecimal.ZERO;
        for (JSONObject r : rows) {
            if (!"SUCCESS".equals(r.getString("orderStatus"))) continue;
            n++;
            sum = sum.add(decimal(r, "amount"));
            earned = earned.add(decimal(r, "merchantIncome"));
        }
        o.put(count, String.valueOf(n));
        o.put(amount, money(sum));
        o.put(income, money(earned));
    }

    // ---- reissues ----

    private Reply manual(Merchant m, Req req) {
        String number = need(req, "rechargeNumber", "请输入玩家账号");
        JSONObject p = partition(m, need(req, "partitionId", "请选择分区"));
        String groupsId = text(req, "groupsId");
        if (!groupsId.isEmpty() && !inGroup(p, groupsId)) throw refuse("分区不属于所选分组");
        String code = need(req, "code", "请选择充值方式");
        JSONObject product = Merchant.find(m.products, "businessCode", code);
        if (product == null) throw refuse("充值方式不存在");
        BigDecimal a = amount(need(req, "rechargeAmount", "请输入充值金额"), "充值金额");
        String manualType = text(req, "manualType");
        checkTypes(manualType, 4, "充值类型错误");
        JSONObject r = reissue(m, "MANUAL", api.nextNumber("SD"), p, text(req, "partitionName"), number, a);
        r.put("channelName", product.getString("aliasName"));
        r.put("payCode", code);
        r.put("manualType", manualType);
        return ok(r.getString("scriptStatus").equals("1") ? "充值成功" : "充值已提交，分区加载后发送", null);
    }

    /** "" or distinct values 1..max joined by "_" (e.g. "1_3"). */
    private static void checkTypes(String types, int max, String msg) {
        if (types.isEmpty()) return;
        Set<String> seen = new HashSet<>();
        for (String t : types.split("_", -1)) {
            if (!t.matches("[1-9]") || Integer.parseInt(t) > max || !seen.add(t)) throw refuse(msg);
        }
    }

    /** A reissue record, keeping the partition name the request gave (the partition's own if none). */
    private JSONObject reissue(Merchant m, String type, String ratId, JSONObject p, String partitionName,
                               String number, BigDecimal a) {
        JSONObject r = new JSONObject(true);
        r.put("exchangeTime", now());
        r.put("serialNumber", api.nextNumber("BF"));
        r.put("ratId", ratId);
        r.put("reissueType", type);
        r.put("rechargeAmount", money(a));
        r.put("rechargeNumber", number);
        r.put("scriptStatus", sendStatus(p));
        r.put("partitionId", p.getString("id"));
        r.put("partitionName", partitionName == null || partitionName.isEmpty() ? p.getString("partitionName") : partitionName);
        r.put("operatorId", m.merchantId);
        r.put("operateIp", URI.create(api.server.host()).getHost());
        m.reissues.add(r);
        return r;
    }

    private Reply saveAuto(Merchant m, Req req) {
        JSONObject p = partition(m, need(req, "partitionId", "请选择分区"));
        String groupsId = text(req, "groupsId");
        if (!groupsId.isEmpty() && !inGroup(p, groupsId)) throw refuse("分区不属于所选分组");
        String start = bound(need(req, "reissueStartTime", "请选择补发开始时间"), false);
        String end = bound(need(req, "reissueEndTime", "请选择补发结束时间"), true);
        if (start.compareTo(end) > 0) throw refuse("开始时间不能晚于结束时间");
        String auto = text(req, "isAutoReissue");
        String clean = text(req, "isCleanData");
        if (!auto.equals("0") && !auto.equals("1")) throw refuse("是否自动补发参数错误");
        if (!clean.equals("0") && !clean.equals("1")) throw refuse("是否清理数据参数错误");
        String autoTime = null;
        if (auto.equals("1")) {
            autoTime = bound(need(req, "autoReissueTime", "请选择自动补发时间"), false);
            if (autoTime.compareTo(now().substring(0, 16) + ":00") < 0) throw refuse("自动补发时间不能早于当前时间");
        }
        checkTypes(text(req, "autoType"), 3, "补发类型错误");
        String quota = text(req, "reissueQuota");
        if (!quota.isEmpty()) amount(quota, "补发额度");
        JSONObject job = MerchantAreas.copy(req.body);
        job.put("ratId", api.nextNumber("ZQ"));
        job.put("createTime", now());
        job.put("startBound", start);
        job.put("endBound", end);
        job.put("autoBound", autoTime);
        job.put("status", "WAITING");
        m.reissueJobs.add(job);
        if (autoTime != null) return ok("整区补发已保存，将于" + autoTime + "自动补发", null);
        runJob(m, job);
        return ok("整区补发完成，补发" + job.getString("reissueCount") + "笔", null);
    }

    /** Runs the saved jobs whose automatic time has come. */
    void runDueJobs(Merchant m) {
        String time = now();
        for (JSONObject job : m.reissueJobs) {
            String at = job.getString("autoBound");
            if ("WAITING".equals(job.getString("status")) && at != null && at.compareTo(time) <= 0) runJob(m, job);
        }
    }

    /**
     * Reissues the paid orders of the job's partition made in its time range, oldest first, while
     * the total stays within the quota (if one was set).
     */
    private void runJob(Merchant m, JSONObject job) {
        JSONObject p = partition(m, job.getString("partitionId"));
        String quota = job.getString("reissueQuota");
        BigDecimal limit = quota == null || quota.trim().isEmpty() ? null : new BigDecimal(quota.trim());
        List<JSONObject> paid = new ArrayList<>();
        for (JSONObject o : m.orders) {
            if ("SUCCESS".equals(o.getString("orderStatus")) && p.getString("id").equals(o.getString("partitionId"))
                    && inRange(o.getString("createTime"), job.getString("startBound"), job.getString("endBound"))) {
                paid.add(o);
            }
        }
        paid.sort(Comparator.comparing(o -> o.getString("createTime")));
        BigDecimal sum = BigDecimal.ZERO;
        int count = 0;
        for (JSONObject o : paid) {
            BigDecimal a = decimal(o, "amount");
            if (limit != null && sum.add(a).compareTo(limit) > 0) break;
            JSONObject r = reissue(m, "WHOLE", job.getString("ratId"), p, job.getString("partitionName"),
                    o.getString("rechargeNumber"), a);
            r.put("channelName", o.getString("payTypeName"));
            r.put("payCode", o.getString("businessCode"));
            r.put("remark", o.getString("merchantOrderNo"));
            sum = sum.add(a);
            count++;
        }
        job.put("status", "DONE");
        job.put("reissueCount", String.valueOf(count));
        job.put("reissueAmount", money(sum));
    }

    private Reply reissueList(Merchant m, Req req) {
        String from = bound(text(req, "startTime"), false);
        String to = bound(text(req, "endTime"), true);
        String type = text(req, "reissueType");
        if (!type.isEmpty() && !type.equals("MANUAL") && !type.equals("WHOLE")) throw refuse("补发类别错误");
        String status = text(req, "scriptStatus");
        if (!status.isEmpty() && !Arrays.asList("1", "-1", "0").contains(status)) throw refuse("补发状态错误");
        String groupId = text(req, "groupId");
        String[][] exact = {{"partitionId", "partitionId"}, {"reissueType", "reissueType"},
                {"scriptStatus", "scriptStatus"}, {"ratId", "ratId"}, {"rechargeNumber", "rechargeNumber"},
                {"operatorId", "operatorId"}};
        List<JSONObject> rows = new ArrayList<>();
        next:
        for (JSONObject r : m.reissues) {
            if (!inRange(r.getString("exchangeTime"), from, to)) continue;
            for (String[] key : exact) {
                String want = text(req, key[0]);
                if (!want.isEmpty() && !want.equals(r.getString(key[1]))) continue next;
            }
            if (!groupId.isEmpty()) {
                JSONObject p = Merchant.find(m.partitions, "id", r.getString("partitionId"));
                if (p == null || !inGroup(p, groupId)) continue;
            }
            rows.add(r);
        }
        return ok("成功", page(req, rows));
    }

    private Reply reissueSum(Merchant m, Req req) {
        String from = bound(text(req, "startTime"), false);
        String to = bound(text(req, "endTime"), true);
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal success = BigDecimal.ZERO;
        BigDecimal fail = BigDecimal.ZERO;
        for (JSONObject r : m.reissues) {
            if (!inRange(r.getString("exchangeTime"), from, to)) continue;
            BigDecimal a = decimal(r, "rechargeAmount");
            total = total.add(a);
            if ("1".equals(r.getString("scriptStatus"))) success = success.add(a);
            if ("-1".equals(r.getString("scriptStatus"))) fail = fail.add(a);
        }
        JSONObject o = new JSONObject(true);
        o.put("totalAmount", money(total));
        o.put("successTotalAmount", money(success));
        o.put("failTotalAmount", money(fail));
        return ok("成功", o);
    }

    Object setReissueStatus(Merchant m, String serialNumber, String scriptStatus) {
        JSONObject r = Merchant.find(m.reissues, "serialNumber", serialNumber);
        if (r == null) throw refuse("补发记录不存在");
        if (!Arrays.asList("1", "-1", "0").contains(scriptStatus)) throw refuse("补发状态错误");
        r.put("scriptStatus", scriptStatus);
        return null;
    }

    /** A partition was loaded: its paid orders and reissues waiting (0) go to the game (1). */
    int deliver(Merchant m, String partitionId) {
        int n = 0;
        for (JSONObject o : m.orders) {
            if (partitionId.equals(o.getString("partitionId")) && "SUCCESS".equals(o.getString("orderStatus"))
                    && "0".equals(o.getString("scriptStatus"))) {
                o.put("scriptStatus", "1");
                n++;
            }
        }
        for (JSONObject r : m.reissues) {
            if (partitionId.equals(r.getString("partitionId")) && "0".equals(r.getString("scriptStatus"))) {
                r.put("scriptStatus", "1");
                n++;
            }
        }
        return n;
    }
}
