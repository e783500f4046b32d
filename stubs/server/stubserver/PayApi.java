package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;

import static stubserver.PlayerApi.money;
import static stubserver.PlayerApi.obj;

/**
 * Stand-in for the player (wallet) side of the backend, part 3: the merchants' codes the app
 * scans. A pay code (an http URL of this server, also used by the SDK and the /pay deep link)
 * leads to a payment order that "confirm" pays from the balance or a card; a bind, unbind or login
 * code (JSON text) binds a merchant platform to the player, unbinds it, or confirms a login to the
 * merchant's console. Binding hands out an account token kept in StubServer.merchantTokens for the
 * merchant API.
 */
public class PayApi {
    private final PlayerApi player;
    private final StubServer server;
    /** The seeded merchants. */
    public final List<Merchant> merchants = new ArrayList<>();
    /** Payment orders by the code of their pay URL. */
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** Bind, unbind and login codes by key. */
    private final Map<String, QrCode> codes = new LinkedHashMap<>();

    public static class Merchant {
        public final String id;
        public final String name;
        public final String iconUrl;

        Merchant(String id, String name, String iconUrl) {
            this.id = id;
            this.name = name;
            this.iconUrl = iconUrl;
        }
    }

    /** A payment order of a merchant. */
    public static class Order {
        public final Merchant merchant;
        public final String product;
        public final BigDecimal amount;
        public final String encryptOrderNo;
        public final long createTime = System.currentTimeMillis();
        /** Set once paid: who paid, how ("0" balance, "1" card) and the player's record number. */
        public String paidBy;
        public String payType;
        public String orderNo;

        Order(Merchant merchant, String product, BigDecimal amount, String encryptOrderNo) {
            this.merchant = merchant;
            this.product = product;
            this.amount = amount;
            this.encryptOrderNo = encryptOrderNo;
        }
    }

    /** A bind, unbind or login code. */
    public static class QrCode {
        public final String type;
        public final Merchant merchant;
        /** The phone of the player who confirmed it; null while unused. */
        public String confirmedBy;
        /** For a login: the account token handed to the merchant console. */
        public String token;

        QrCode(String type, Merchant merchant) {
            this.type = type;
            this.merchant = merchant;
        }
    }

    public PayApi(StubServer server) {
        this.server = server;
        this.player = server.part(PlayerApi.class);
        for (Merchants.Seed s : Merchants.SEEDS) {
            merchants.add(new Merchant(s.merchantId, s.name, player.iconUrl(s.merchantId)));
        }
    }

    // ---------------------------------------------------------------- hooks for tests

    /** Makes a payment order of merchant merchantIdx and returns its pay URL (the QR text). */
    public String newPayOrder(int merchantIdx, String product, String amount) {
        synchronized (player) {
            BigDecimal v = PlayerApi.amount(amount);
            if (v == null) throw new IllegalArgumentException("bad amount " + amount);
            String code = player.crypto.randomText(16);
            orders.put(code, new Order(merchants.get(merchantIdx), product, v, player.crypto.randomText(32)));
            return server.host() + "/p1/pay/scan?code=" + code;
        }
    }

    /** The order behind a pay URL. */
    public Order order(String payUrl) {
        synchronized (player) {
            return orders.get(codeOf(payUrl));
        }
    }

    /** The QR text of a code that binds merchant merchantIdx to the player who scans it. */
    public String bindCode(int merchantIdx) {
        return qrText("bind", merchantIdx);
    }

    /** The QR text of a code that unbinds merchant merchantIdx. */
    public String unbindCode(int merchantIdx) {
        return qrText("unbind", merchantIdx);
    }

    /** The QR text of a code that logs the merchant's console in through the player. */
    public String loginCode(int merchantIdx) {
        return qrText("login", merchantIdx);
    }

    /** The state of a bind, unbind or login code, from its QR text. */
    public QrCode qrCode(String qrText) {
        synchronized (player) {
            return codes.get(codeOf(JSONObject.parseObject(qrText).getString("url")));
        }
    }

    // ---------------------------------------------------------------- shared

    private String qrText(String type, int merchantIdx) {
        synchronized (player) {
            Merchant m = merchants.get(merchantIdx);
            String key = player.crypto.randomText(16);
            codes.put(key, new QrCode(type, m));
            JSONObject o = obj("type", type, "url", server.host() + "/p1/platform/scan?code=" + key);
            o.put(type.equals("login") ? "loginAccount" : "account", m.name);
            return o.toJSONString();
        }
    }

    private static String codeOf(String url) {
        String query = URI.create(url).getQuery();
        return query != null && query.startsWith("code=") ? query.substring(5) : null;
    }

    private Order orderByEncryptNo(String encryptOrderNo) {
        for (Order o : orders.values()) if (o.encryptOrderNo.equals(encryptOrderNo)) return o;
        return null;
    }

    // ---------------------------------------------------------------- routes

    void register() {
        player.userRoute("/p1/pay/scan", (req, u) -> {
            Order o = orders.get(req.query.get("code"));
            if (o == null) return Reply.fail(400, "订单不存在");
            JSONObject bean = obj("encryptOrderNo", o.encryptOrderNo, "productName", o.product,
                    "merchantName", o.merchant.name, "payAmt", money(o.amount), "type", o.paidBy != null ? "end" : "pay");
            return Reply.envelope(200, o.paidBy != null ? "该订单已支付" : "成功", player.crypto.enc(bean));
        });
        player.userRoute("/p1/pay/confirm", (req, u) -> {
            Order o = orderByEncryptNo(String.valueOf(req.str("encryptOrderNo")));
            if (o == null) return Reply.fail(400, "订单不存在");
            if (o.paidBy != null) return Reply.fail(400, "该订单已支付");
            if (u.payPassword == null) return Reply.fail(400, "请先设置支付密码");
            if (!u.payPassword.equals(req.str("payPwd"))) return Reply.fail(400, "支付密码错误");
            String payType = req.str("payType");
            String way;
            if ("0".equals(payType)) {
                if (u.balance.compareTo(o.amount) < 0) return Reply.fail(400, "余额不足");
                u.balance = u.balance.subtract(o.amount);
                way = "余额";
            } else if ("1".equals(payType)) {
                WalletApi.Card card = null;
                for (WalletApi.Card c : u.cards) if (c.id.equals(req.str("playerBankId"))) card = c;
                if (card == null) return Reply.fail(400, "银行卡不存在");
                way = card.bankName + " 尾号" + WalletApi.tail(card.bankCardNo);
            } else {
                return Reply.fail(400, "不支持的支付方式");
            }
            WalletApi.Record r = server.part(WalletApi.class).record(u, "PAY", o.amount, "SUCCESS");
            r.applyTime = o.createTime;
            r.goodInfo = o.product;
            r.businessInfo = o.merchant.name;
            o.paidBy = u.phone;
            o.payType = payType;
            o.orderNo = r.orderNo;
            player.notify(u, PlayerApi.SOURCE_TRADE, "支付成功", "向" + o.merchant.name + "支付" + money(o.amount) + "元",
                    "商户", o.merchant.name, "商品", o.product, "金额", money(o.amount) + "元",
                    "支付方式", way, "订单号", r.orderNo);
            return Reply.envelope(200, "支付成功", null);
        });
        // The first step of a bind/unbind/login code; the reply of bind and unbind is read as the
        // code itself, so even a refusal carries a type.
        player.route("/p1/platform/scan", req -> {
            int end = player.endOf(req);
            QrCode c = codes.get(req.query.get("code"));
            String fail = end != 0 ? PlayerApi.endMessage(end) : c == null || c.confirmedBy != null ? "二维码已失效" : null;
            if (fail != null) {
                JSONObject o = obj("code", end != 0 ? end : 400, "msg", fail, "type", "end");
                return Reply.json(o);
            }
            String confirmUrl = server.host() + "/p1/platform/confirm?code=" + req.query.get("code");
            if (c.type.equals("login")) {
                return Reply.ok(player.crypto.enc(obj("type", "login", "loginAccount", c.merchant.name, "url", confirmUrl)));
            }
            return Reply.json(obj("code", 200, "msg", "成功", "type", c.type, "url", confirmUrl, "account", c.merchant.name));
        });
        player.userRoute("/p1/platform/confirm", (req, u) -> {
            QrCode c = codes.get(req.query.get("code"));
            if (c == null || c.confirmedBy != null) return Reply.fail(400, "二维码已失效");
            String bound = u.platforms.get(c.merchant.id);
            String msg;
            switch (c.type) {
                case "bind":
                    if (bound != null) return Reply.fail(400, "已绑定该平台");
                    String token = player.crypto.randomText(32);
                    u.platforms.put(c.merchant.id, token);
                    server.merchantTokens.put(token, c.merchant.id);
                    player.notify(u, PlayerApi.SOURCE_ACCOUNT, "平台绑定成功", "您已绑定" + c.merchant.name, "平台", c.merchant.name);
                    msg = "绑定成功";
                    break;
                case "unbind":
                    if (bound == null) return Reply.fail(400, "未绑定该平台");
                    u.platforms.remove(c.merchant.id);
                    server.merchantTokens.remove(bound);
                    player.notify(u, PlayerApi.SOURCE_ACCOUNT, "平台已解绑", "您已解绑" + c.merchant.name, "平台", c.merchant.name);
                    msg = "解绑成功";
                    break;
                default:
                    if (bound == null) return Reply.fail(400, "请先绑定该平台");
                    c.token = player.crypto.randomText(32);
                    server.merchantTokens.put(c.token, c.merchant.id);
                    msg = "登录成功";
            }
            c.confirmedBy = u.phone;
            return Reply.envelope(200, msg, player.crypto.enc(obj("type", "end")));
        });
        player.userRoute("/p1/platform/list", (req, u) -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> e : u.platforms.entrySet()) {
                for (Merchant m : merchants) {
                    if (m.id.equals(e.getKey())) {
                        list.add(obj("url", m.iconUrl, "des", m.name, "merchantId", m.id, "accountToken", e.getValue()));
                    }
                }
            }
            return player.enc(list);
        });
    }
}
