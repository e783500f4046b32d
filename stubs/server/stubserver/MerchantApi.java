package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teltatec.aiyoubao.ServerApi;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * Stand-in for the merchant ("account") backend, the URLs ServerApi.getBaseUrl(ServerApi.ACCOUNT_*)
 * builds. The merchant of a request is the one its token (account_token) is bound to in
 * StubServer.merchantTokens; an unknown token answers 401 "登录失效". Each merchant's state is a
 * Merchant object; the endpoints live in MerchantAccount (account, withdraw, settle, payouts),
 * MerchantOrders (recharge orders, reissues, pay products) and MerchantAreas (games, templates,
 * groups, partitions). The public methods here are the hooks for tests and runs.
 */
public class MerchantApi {
    static final String GET = "GET";
    static final String POST = "POST";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter NUMBER_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** The full permission tree a merchant starts with: top-level ename to its children. */
    static final Map<String, List<String>> PERMISSION_TREE = new LinkedHashMap<>();

    static {
        PERMISSION_TREE.put("WoDeZhangHu", Arrays.asList("ShiShiJieSuan", "TiXian", "DaiFuJiLu", "DaiFu", "TiXianJiLu"));
        PERMISSION_TREE.put("BuFaQingKuang", Arrays.asList("ChaKanBuFaJiLu", "ShouDongChongZhi", "ZhengQuBuFa"));
        PERMISSION_TREE.put("DingDanTongJi", Arrays.asList("ChaKanDingDanXiangQing"));
        PERMISSION_TREE.put("KaiQuQingKuang", Arrays.asList("FenQuMuBan", "YouXiMingChengGuanLi", "AnZhuangFenQu", "FenQuGuanLi", "FenZuGuanLi"));
    }

    final StubServer server;
    final MerchantAccount account = new MerchantAccount(this);
    final MerchantOrders orders = new MerchantOrders(this);
    final MerchantAreas areas = new MerchantAreas(this);
    private final Map<String, Merchant> merchants = new LinkedHashMap<>();
    private final AtomicLong sequence = new AtomicLong(1000);

    /** A request the backend refuses: answered with this code and Chinese message. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Action {
        Reply run(Merchant m, Req req) throws Exception;
    }

    public MerchantApi(StubServer server) {
        this.server = server;
        for (Merchants.Seed seed : Merchants.SEEDS) {
            Merchant m = new Merchant(seed);
            m.permissions = tree(null);
            orders.seed(m);
            areas.seed(m);
            merchants.put(seed.merchantId, m);
        }
    }

    public void register() {
        account.register();
        orders.register();
        areas.register();
    }

    /**
     * Routes a merchant path: checks the method, finds the merchant of the token, checks the
     * permission (null: none needed), runs the reissue jobs that fell due, then the action.
     */
    void on(String path, String method, String permission, Action action) {
        server.route(URI.create(ServerApi.getBaseUrl(path)).getPath(), req -> {
            if (!method.equals(req.method)) return Reply.fail(405, "不支持的请求方式");
            String merchantId = server.merchantTokens.get(req.token);
            Merchant m = merchantId == null ? null : merchants.get(merchantId);
            if (m == null) return Reply.fail(401, "登录失效");
            synchronized (m) {
                if (permission != null && !m.allows(permission)) return Reply.fail(403, "暂无权限");
                try {
                    orders.runDueJobs(m);
                    return action.run(m, req);
                } catch (Refusal r) {
                    return Reply.fail(r.code, r.getMessage());
                }
            }
        });
    }

    // ---- hooks for tests and runs ----

    /** Binds a fresh random account token to a merchant and returns it. */
    public String tokenFor(String merchantId) {
        merchant(merchantId);
        String token = server.crypto.randomText(32);
        server.merchantTokens.put(token, merchantId);
        return token;
    }

    /** A merchant's state (lock it while reading); IllegalArgumentException if unknown. */
    public Merchant merchant(String merchantId) {
        Merchant m = merchants.get(merchantId);
        if (m == null) throw new IllegalArgumentException("no merchant " + merchantId);
        return m;
    }

    /**
     * Sets a merchant's permissions to the named entries of the full tree: a child ename grants
     * that button; a top-level ename (e.g. "WoDeZhangHu") alone grants the page with no buttons.
     */
    public void setPermissions(String merchantId, String... enames) {
        Merchant m = merchant(merchantId);
        synchronized (m) {
            m.permissions = tree(Arrays.asList(enames));
        }
    }

    /**
     * Adds a player's recharge order, as the game servers would (the orderStatus SUCCESS, FAIL or
     * PROCESSING; createTime "yyyy-MM-dd HH:mm:ss" or null for now). Returns its merchantOrderNo.
     */
    public String addRechargeOrder(String merchantId, String partitionId, String payProductId,
                                   String rechargeNumber, String amount, String orderStatus, String createTime) {
        Merchant m = merchant(merchantId);
        synchronized (m) {
            return hook(() -> orders.addOrder(m, partitionId, payProductId, rechargeNumber, amount, orderStatus, createTime));
        }
    }

    /** Moves a PROCESSING recharge order to SUCCESS or FAIL. */
    public void setOrderStatus(String merchantId, String merchantOrderNo, String orderStatus) {
        Merchant m = merchant(merchantId);
        synchronized (m) {
            hook(() -> orders.setOrderStatus(m, merchantOrderNo, orderStatus));
        }
    }

    /** Sets a reissue record's scriptStatus ("1" 成功, "-1" 失败, "0" 处理中). */
    public void setReissueStatus(String merchantId, String serialNumber, String scriptStatus) {
        Merchant m = merchant(merchantId);
        synchronized (m) {
            hook(() -> orders.setReissueStatus(m, serialNumber, scriptStatus));
        }
    }

    /**
     * Sets a withdraw record's tradeStatus as the back office would: "2" 等待付款 and "5" 代付中
     * keep the money frozen, "3" 付款成功 pays it out, "1" 拒绝付款, "4" 付款失败 and "7" 拒绝提现
     * give it back. A record already paid or given back can't change.
     */
    public void setWithdrawStatus(String merchantId, String tradeNumber, String tradeStatus) {
        Merchant m = merchant(merchantId);
        synchronized (m) {
            hook(() -> account.setWithdrawStatus(m, tradeNumber, tradeStatus));
        }
    }

    /**
     * Sets a pay-for-another order's status: 1 付款中, 2 付款成功 (pays it out), 3 付款失败 (gives
     * amount and fee back, with the failReason).
     */
    public void setPayOrderStatus(String merchantId, String merchantOrderNo, int status, String failReason) {
        Merchant m = merchant(merchantId);
        synchronized (m) {
            hook(() -> account.setPayOrderStatus(m, merchantOrderNo, status, failReason));
        }
    }

    private interface HookBody {
        Object run();
    }

    private static String hook(HookBody body) {
        try {
            Object o = body.run();
            return o == null ? null : o.toString();
        } catch (Refusal r) {
            throw new IllegalArgumentException(r.getMessage(), r);
        }
    }

    // ---- shared helpers ----

    /** The permission tree limited to the names (null: the full tree). */
    private static JSONArray tree(List<String> names) {
        JSONArray tree = new JSONArray();
        for (Map.Entry<String, List<String>> top : PERMISSION_TREE.entrySet()) {
            JSONArray son = new JSONArray();
            for (String child : top.getValue()) {
                if (names == null || names.contains(child)) son.add(node(child, null));
            }
            if (names == null || names.contains(top.getKey()) || !son.isEmpty()) tree.add(node(top.getKey(), son));
        }
        return tree;
    }

    private static JSONObject node(String ename, JSONArray son) {
        JSONObject o = new JSONObject(true);
        o.put("ename", ename);
        if (son != null) o.put("son", son);
        return o;
    }

    String nextId() {
        return String.valueOf(sequence.incrementAndGet());
    }

    /** A record number: the prefix, the time to the second and a sequence number. */
    String nextNumber(String prefix) {
        return prefix + LocalDateTime.now().format(NUMBER_TIME) + sequence.incrementAndGet();
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static Reply ok(String msg, Object data) {
        return Reply.envelope(200, msg, data);
    }

    static Refusal refuse(String msg) {
        return new Refusal(400, msg);
    }

    /** A body value as a trimmed string; "" when absent. */
    static String text(Req req, String key) {
        String v = req.str(key);
        return v == null ? "" : v.trim();
    }

    /** A body value that must not be empty. */
    static String need(Req req, String key, String msgIfEmpty) {
        String v = text(req, key);
        if (v.isEmpty()) throw refuse(msgIfEmpty);
        return v;
    }

    /** An amount: a positive number with at most two decimals. */
    static BigDecimal amount(String v, String what) {
        if (v.trim().matches("\\d+(\\.\\d{1,2})?")) {
            BigDecimal a = new BigDecimal(v.trim());
            if (a.signum() > 0) return a.setScale(2, RoundingMode.UNNECESSARY);
        }
        throw refuse(what + "格式错误");
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static BigDecimal decimal(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null || v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    /**
     * A range bound of a request time ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or
     * "yyyyMMdd") as "yyyy-MM-dd HH:mm:ss", the end bound taking the last second it covers; null
     * when empty.
     */
    static String bound(String v, boolean end) {
        if (v == null || v.trim().isEmpty()) return null;
        v = v.trim();
        try {
            if (v.matches("\\d{8}")) {
                return LocalDate.parse(v, DateTimeFormatter.BASIC_ISO_DATE) + (end ? " 23:59:59" : " 00:00:00");
            }
            if (v.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return LocalDate.parse(v) + (end ? " 23:59:59" : " 00:00:00");
            }
            if (v.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
                v = v + (end ? ":59" : ":00");
            }
            return LocalDateTime.parse(v, TIME).format(TIME);
        } catch (DateTimeParseException ignored) {
            throw refuse("时间格式错误");
        }
    }

    static boolean inRange(String time, String from, String to) {
        if (from != null && (time == null || time.compareTo(from) < 0)) return false;
        return to == null || (time != null && time.compareTo(to) <= 0);
    }

    /** A page of the rows, newest (last added) first: {list, total, pageNum, pageSize}. */
    static JSONObject page(Req req, List<JSONObject> rows) {
        int num = pageValue(req, "pageNum", 1);
        int size = pageValue(req, "pageSize", 10);
        List<JSONObject> newest = new ArrayList<>(rows);
        Collections.reverse(newest);
        JSONArray list = new JSONArray();
        for (int i = (num - 1) * size; i < newest.size() && i < num * size; i++) {
            list.add(JSON.parseObject(newest.get(i).toJSONString()));
        }
        JSONObject o = new JSONObject(true);
        o.put("list", list);
        o.put("total", rows.size());
        o.put("pageNum", num);
        o.put("pageSize", size);
        return o;
    }

    private static int pageValue(Req req, String key, int otherwise) {
        String v = text(req, key);
        if (v.isEmpty()) return otherwise;
        try {
            int n = Integer.parseInt(v);
            if (n >= 1 && n <= 1000) return n;
        } catch (NumberFormatException ignored) {
        }
        throw refuse("分页参数错误");
    }
}
