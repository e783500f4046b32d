package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.PlayerApi.User;
import stubserver.StubServer.Reply;

import static stubserver.PlayerApi.obj;
import static stubserver.PlayerApi.money;

/**
 * Stand-in for the player (wallet) side of the backend, part 2: the bank card table (BIN lookup,
 * supported banks, signing agreements), binding and unbinding cards, the balance, withdrawals with
 * their fee rule, the transaction records and complaints.
 */
public class WalletApi {
    /** Smallest withdrawal; the fee is 0.5% of the amount, at least 2.00. */
    static final BigDecimal MIN_CASH_OUT = new BigDecimal("10.00");
    static final BigDecimal MIN_FEE = new BigDecimal("2.00");
    static final BigDecimal FEE_RATE = new BigDecimal("0.005");

    private final PlayerApi player;
    /** Pending card bindings by serialNumber. */
    private final Map<String, Apply> applies = new LinkedHashMap<>();
    private int nextOrder;

    /** A bank of the table. */
    static class Bank {
        final String code;
        final String name;
        final String icon;
        final String color;

        Bank(String code, String name, String icon, String color) {
            this.code = code;
            this.name = name;
            this.icon = icon;
            this.color = color;
        }
    }

    /** A card-number prefix: its bank and kind (DEPOSIT or CREDIT). */
    static class Bin {
        final String prefix;
        final Bank bank;
        final String type;

        Bin(String prefix, Bank bank, String type) {
            this.prefix = prefix;
            this.bank = bank;
            this.type = type;
        }
    }

    static final List<Bin> BINS = new ArrayList<>();

    static {
        Bank icbc = new Bank("ICBC", "中国工商银行", "icon-yinhanglogo-", "red");
        Bank abc = new Bank("ABC", "中国农业银行", "icon-yinhanglogo_nongyeyinhang", "green");
        Bank ccb = new Bank("CCB", "中国建设银行", "icon-yinhanglogo-1", "blue");
        Bank cmb = new Bank("CMB", "招商银行", "icon-yinhanglogo_zhaoshangyinhang", "red");
        Bank psbc = new Bank("PSBC", "中国邮政储蓄银行", "icon-youzhengyinhang", "green");
        Bank comm = new Bank("COMM", "交通银行", "icon-jiaotongyinhang", "blue");
        Bank ceb = new Bank("CEB", "中国光大银行", "icon-guangdayinhanglogo", "yellow");
        BINS.add(new Bin("622202", icbc, "DEPOSIT"));
        BINS.add(new Bin("625330", icbc, "CREDIT"));
        BINS.add(new Bin("622848", abc, "DEPOSIT"));
        BINS.add(new Bin("621700", ccb, "DEPOSIT"));
        BINS.add(new Bin("436742", ccb, "CREDIT"));
        BINS.add(new Bin("621483", cmb, "DEPOSIT"));
        BINS.add(new Bin("622575", cmb, "CREDIT"));
        BINS.add(new Bin("621799", psbc, "DEPOSIT"));
        BINS.add(new Bin("622262", comm, "DEPOSIT"));
        BINS.add(new Bin("625978", ceb, "CREDIT"));
    }

    /** A bound card. */
    public static class Card {
        public String id;
        public String bankName;
        public String bankCardNo;
        /** DEPOSIT or CREDIT. */
        public String bankType;
        public String bankImgeIco;
        public String bankBackcolor;
        public String name;
        public String bankPhone;

        JSONObject json() {
            return obj("id", id, "bankName", bankName, "bankCardNo", bankCardNo, "bankType", bankType,
                    "bankImgeIco", bankImgeIco, "bankBackcolor", bankBackcolor, "name", name,
                    "bankPhone", bankPhone, "card", true);
        }
    }

    /** A transaction record (listAccountDetail / accountDetailInfo). */
    public static class Record {
        public String orderNo;
        /** WITHDRAWAL, PAY or PLATFORM_TRANSFER (the kinds this stand-in makes). */
        public String type;
        public BigDecimal amount;
        /** PROCESSES, SUCCESS or FAIL. */
        public String status;
        public long applyTime;
        public long createTime;
        public Long finishTime;
        // WITHDRAWAL
        public BigDecimal fee;
        public BigDecimal payAmount;
        public Card card;
        // PAY
        public String goodInfo;
        public String businessInfo;

        JSONObject detail() {
            JSONObject o = obj("orderNo", orderNo, "type", type, "amount", money(amount), "status", status,
                    "applyTime", String.valueOf(applyTime), "createTime", String.valueOf(createTime));
            if (finishTime != null) o.put("finishTime", String.valueOf(finishTime));
            if (type.equals("WITHDRAWAL")) {
                o.put("fee", money(fee));
                o.put("payAmount", money(payAmount));
                o.put("bankName", card.bankName);
                o.put("bankCardNo", card.bankCardNo);
                o.put("playerBankCommonDTO", obj("bankName", card.bankName, "bankCardNo", card.bankCardNo,
                        "bankImgeIco", card.bankImgeIco));
            } else {
                o.put("goodInfo", goodInfo);
                o.put("businessInfo", businessInfo);
            }
            return o;
        }
    }

    private static class Apply {
        final String userId;
        final JSONObject body;
        final Bin bin;
        final String code;

        Apply(String userId, JSONObject body, Bin bin, String code) {
            this.userId = userId;
            this.body = body;
            this.bin = bin;
            this.code = code;
        }
    }

    public WalletApi(StubServer server) {
        this.player = server.part(PlayerApi.class);
    }

    // ---------------------------------------------------------------- hooks for tests

    /** Binds a card of the table to a user straight away (holder: the user's name and phone). */
    public Card card(String phone, String cardNo) {
        synchronized (player) {
            User u = player.user(phone);
            Bin bin = bin(cardNo);
            if (u == null || bin == null) throw new IllegalArgumentException("no user or no bank for " + cardNo);
            return addCard(u, bin, cardNo, u.name, u.phone);
        }
    }

    /** Finishes a withdrawal still in progress: SUCCESS, or FAIL with the amount given back. */
    public void finishWithdrawal(String orderNo, boolean success) {
        synchronized (player) {
            for (User u : player.usersList()) {
                for (Record r : u.records) {
                    if (!r.orderNo.equals(orderNo) || !r.type.equals("WITHDRAWAL") || !r.status.equals("PROCESSES")) continue;
                    r.status = success ? "SUCCESS" : "FAIL";
                    r.finishTime = System.currentTimeMillis();
                    if (success) {
                        player.notify(u, PlayerApi.SOURCE_TRADE, "提现成功", "提现" + money(r.amount) + "元已到账",
                                "到账银行", r.card.bankName + " 尾号" + tail(r.card.bankCardNo),
                                "到账金额", money(r.payAmount) + "元", "订单号", r.orderNo);
                    } else {
                        u.balance = u.balance.add(r.amount);
                        player.notify(u, PlayerApi.SOURCE_TRADE, "提现失败", "提现" + money(r.amount) + "元失败，已退回余额",
                                "退回金额", money(r.amount) + "元", "订单号", r.orderNo);
                    }
                    return;
                }
            }
            throw new IllegalArgumentException("no withdrawal in progress: " + orderNo);
        }
    }

    /** A merchant platform's transfer into a player's balance (PLATFORM_TRANSFER, 平台转账). */
    public Record transferIn(String phone, String amount, String businessInfo) {
        synchronized (player) {
            User u = player.user(phone);
            Record r = record(u, "PLATFORM_TRANSFER", PlayerApi.amount(amount), "SUCCESS");
            r.businessInfo = businessInfo;
            u.balance = u.balance.add(r.amount);
            return r;
        }
    }

    // ---------------------------------------------------------------- shared

    static Bin bin(String cardNo) {
        if (cardNo == null || !cardNo.matches("\\d{16,19}")) return null;
        for (Bin b : BINS) if (cardNo.startsWith(b.prefix)) return b;
        return null;
    }

    static Bank bank(String name) {
        for (Bin b : BINS) if (b.bank.name.equals(name)) return b.bank;
        return null;
    }

    static String tail(String cardNo) {
        return cardNo.substring(cardNo.length() - 4);
    }

    synchronized String orderNo(String prefix) {
        return prefix + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())
                + String.format("%04d", ++nextOrder % 10000);
    }

    Record record(User u, String type, BigDecimal amount, String status) {
        Record r = new Record();
        r.orderNo = orderNo(type.equals("PAY") ? "P" : "W");
        r.type = type;
        r.amount = amount;
        r.status = status;
        r.applyTime = r.createTime = System.currentTimeMillis();
        u.records.add(r);
        return r;
    }

    private Card addCard(User u, Bin bin, String cardNo, String name, String phone) {
        Card c = new Card();
        c.id = player.newId();
        c.bankName = bin.bank.name;
        c.bankCardNo = cardNo;
        c.bankType = bin.type;
        c.bankImgeIco = bin.bank.icon;
        c.bankBackcolor = bin.bank.color;
        c.name = name;
        c.bankPhone = phone;
        u.cards.add(c);
        return c;
    }

    /** The fee of a withdrawal, or the reason it can't be made. */
    private static Object fee(User u, BigDecimal amount) {
        if (amount.compareTo(MIN_CASH_OUT) < 0) return "单笔提现金额不能低于" + money(MIN_CASH_OUT) + "元";
        if (amount.compareTo(u.balance) > 0) return "余额不足，当前余额" + money(u.balance) + "元";
        BigDecimal fee = amount.multiply(FEE_RATE).setScale(2, RoundingMode.UP);
        return fee.compareTo(MIN_FEE) < 0 ? MIN_FEE : fee;
    }

    private static Card card(User u, String id) {
        for (Card c : u.cards) if (c.id.equals(id)) return c;
        return null;
    }

    // ---------------------------------------------------------------- routes

    void register() {
        player.route("/p1/bank/supportList", req -> {
            Map<Bank, String> kinds = new LinkedHashMap<>();
            for (Bin b : BINS) {
                String kind = b.type.equals("DEPOSIT") ? "1" : "2";
                String had = kinds.get(b.bank);
                kinds.put(b.bank, had == null || had.equals(kind) ? kind : "3");
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<Bank, String> e : kinds.entrySet()) {
                list.add(obj("bankType", e.getValue(), "bankImgIco", e.getKey().icon, "bankName", e.getKey().name));
            }
            return Reply.ok(list);
        });
        player.userRoute("/p1/bank/bankDail", (req, u) -> {
            Bin b = bin(req.str("bankCardNo"));
            if (b == null) return Reply.fail(400, "暂不支持该银行卡");
            return player.enc(obj("bankCode", b.bank.code, "bankName", b.bank.name,
                    "bankType", b.type.equals("DEPOSIT") ? "1" : "2"));
        });
        player.userRoute("/p1/bank/getSignProtocol", (req, u) -> {
            Bank b = bank(req.str("bankName"));
            if (b == null) return Reply.fail(400, "暂不支持该银行");
            String host = player.server.host();
            return player.enc(new JSONArray(java.util.Arrays.asList(
                    obj("protocolName", b.name + "快捷支付服务协议", "protocolUrl", host + "/agreement/sign.html?bankCode=" + b.code),
                    obj("protocolName", "爱游宝银行卡绑定协议", "protocolUrl", host + "/agreement/bind.html"))));
        });
        player.route("/agreement/sign.html", req -> {
            for (Bin b : BINS) {
                if (b.bank.code.equals(req.query.get("bankCode"))) {
                    return PlayerApi.html(b.bank.name + "快捷支付服务协议", "您授权" + b.bank.name
                            + "根据爱游宝发出的指令，从您绑定的银行卡中扣划款项用于支付。");
                }
            }
            return PlayerApi.notFound();
        });
        player.route("/agreement/bind.html", req -> PlayerApi.html("爱游宝银行卡绑定协议",
                "绑定银行卡须为本人名下的银行卡，首次绑卡将以持卡人姓名和身份证号完成实名认证。"));
        player.userRoute("/p1/bank/bindSignApply", (req, u) -> {
            String cardNo = req.str("bankCardNo");
            Bin b = bin(cardNo);
            if (b == null) return Reply.fail(400, "暂不支持该银行卡");
            if (!b.type.equals("1".equals(req.str("bankType")) ? "DEPOSIT" : "CREDIT")) {
                return Reply.fail(400, "银行卡类型不符");
            }
            for (Card c : u.cards) if (c.bankCardNo.equals(cardNo)) return Reply.fail(400, "该银行卡已绑定");
            String name = req.str("name");
            String idCardNo = req.str("idCardNo");
            if (name == null || name.trim().isEmpty()) return Reply.fail(400, "请输入持卡人姓名");
            if (idCardNo == null || !idCardNo.matches("\\d{17}[\\dXx]")) return Reply.fail(400, "身份证号格式不正确");
            if (u.realNameStatus == 1 && (!u.name.equals(name.trim()) || !u.idCardNo.equalsIgnoreCase(idCardNo))) {
                return Reply.fail(400, "持卡人须为实名认证本人");
            }
            String phone = req.str("bankPhone");
            if (phone == null || !phone.matches("1\\d{10}")) return Reply.fail(400, "预留手机号格式不正确");
            if (b.type.equals("CREDIT")) {
                String month = String.valueOf(req.str("validMonth"));
                if (!String.valueOf(req.str("securityCode")).matches("\\d{3}")) return Reply.fail(400, "安全码格式不正确");
                if (!month.matches("0?[1-9]|1[0-2]") || !String.valueOf(req.str("validYaer")).matches("\\d{2}|\\d{4}")) {
                    return Reply.fail(400, "有效期格式不正确");
                }
            }
            String serialNumber = player.crypto.randomText(20);
            applies.put(serialNumber, new Apply(u.id, req.body, b, player.sendSms(phone, "BIND_CARD")));
            return player.enc(serialNumber);
        });
        player.userRoute("/p1/bank/bindSignConfirm", (req, u) -> {
            Apply a = applies.get(String.valueOf(req.str("serialNumber")));
            if (a == null || !a.userId.equals(u.id) || !a.body.getString("bankCardNo").equals(req.str("bankCardNo"))) {
                return Reply.fail(400, "请先获取验证码");
            }
            if (!a.code.equals(String.valueOf(req.str("smsCodeKey")).trim())) return Reply.fail(400, "验证码错误");
            applies.remove(req.str("serialNumber"));
            String name = a.body.getString("name").trim();
            String cardNo = a.body.getString("bankCardNo");
            for (Card c : u.cards) if (c.bankCardNo.equals(cardNo)) return Reply.fail(400, "该银行卡已绑定");
            if (u.realNameStatus != 1) {
                u.name = name;
                u.idCardNo = a.body.getString("idCardNo").toUpperCase();
                u.realNameStatus = 1;
            }
            Card c = addCard(u, a.bin, cardNo, name, a.body.getString("bankPhone"));
            player.notify(u, PlayerApi.SOURCE_ACCOUNT, "银行卡绑定成功", "您已绑定" + c.bankName + "尾号" + tail(cardNo) + "的银行卡",
                    "银行", c.bankName, "卡号", "尾号" + tail(cardNo), "卡类型", c.bankType.equals("DEPOSIT") ? "储蓄卡" : "信用卡");
            return Reply.envelope(200, "绑定成功", null);
        });
        player.userRoute("/p1/bank/select", (req, u) -> {
            JSONArray list = new JSONArray();
            for (Card c : u.cards) list.add(c.json());
            return player.enc(list);
        });
        player.userRoute("/p1/bank/unbundling", (req, u) -> {
            Card c = card(u, String.valueOf(req.str("id")));
            if (c == null) return Reply.fail(400, "银行卡不存在");
            if (u.payPassword == null) return Reply.fail(400, "请先设置支付密码");
            if (!u.payPassword.equals(req.str("payPassword"))) return Reply.fail(400, "支付密码错误");
            u.cards.remove(c);
            player.notify(u, PlayerApi.SOURCE_ACCOUNT, "银行卡已解绑", "您已解绑" + c.bankName + "尾号" + tail(c.bankCardNo) + "的银行卡",
                    "银行", c.bankName, "卡号", "尾号" + tail(c.bankCardNo));
            return Reply.envelope(200, "解绑成功", null);
        });
        player.userRoute("/p1/player/getBalance", (req, u) -> player.enc(obj("balanceAmt", money(u.balance))));
        player.userRoute("/p1/player/getCashOutFee", (req, u) -> {
            BigDecimal amount = PlayerApi.amount(String.valueOf(req.query.get("amount")));
            if (amount == null) return Reply.fail(400, "请输入正确的金额");
            Object fee = fee(u, amount);
            if (fee instanceof String) return Reply.fail(-1, (String) fee);
            return player.enc(money((BigDecimal) fee));
        });
        player.userRoute("/p1/player/cashOut", (req, u) -> {
            if (u.payPassword == null) return Reply.fail(400, "请先设置支付密码");
            if (!u.payPassword.equals(req.str("payPassword"))) return Reply.fail(400, "支付密码错误");
            Card c = card(u, String.valueOf(req.str("bankId")));
            if (c == null || !c.bankType.equals("DEPOSIT")) return Reply.fail(400, "仅支持提现至储蓄卡");
            BigDecimal amount = PlayerApi.amount(String.valueOf(req.str("amount")));
            if (amount == null) return Reply.fail(400, "请输入正确的金额");
            Object fee = fee(u, amount);
            if (fee instanceof String) return Reply.fail(400, (String) fee);
            u.balance = u.balance.subtract(amount);
            Record r = record(u, "WITHDRAWAL", amount, "PROCESSES");
            r.fee = (BigDecimal) fee;
            r.payAmount = amount.subtract(r.fee);
            r.card = c;
            player.notify(u, PlayerApi.SOURCE_TRADE, "提现申请已提交", "提现" + money(amount) + "元处理中",
                    "提现金额", money(amount) + "元", "手续费", money(r.fee) + "元",
                    "到账银行", c.bankName + " 尾号" + tail(c.bankCardNo), "订单号", r.orderNo);
            return Reply.envelope(200, "提现申请已提交", null);
        });
        player.userRoute("/p1/player/listAccountDetail", (req, u) -> {
            int pageNum = Math.max(1, req.body.getIntValue("pageNum"));
            int pageSize = req.body.getIntValue("pageSize") > 0 ? req.body.getIntValue("pageSize") : 10;
            JSONArray records = new JSONArray();
            int from = (pageNum - 1) * pageSize;
            for (int i = u.records.size() - 1 - from; i >= 0 && records.size() < pageSize; i--) {
                Record r = u.records.get(i);
                records.add(obj("orderNo", r.orderNo, "type", r.type, "amount", money(r.amount),
                        "createTime", String.valueOf(r.createTime), "status", r.status));
            }
            return player.enc(obj("records", records, "pageNum", pageNum, "pageSize", pageSize, "total", u.records.size()));
        });
        player.userRoute("/p1/player/accountDetailInfo", (req, u) -> {
            for (Record r : u.records) {
                if (r.orderNo.equals(req.str("orderNo")) && r.type.equals(req.str("type"))) return player.enc(r.detail());
            }
            return Reply.fail(400, "记录不存在");
        });
        player.userRoute("/p1/complaint/save", (req, u) -> {
            String text = req.str("complaints");
            if (text == null || text.trim().isEmpty()) return Reply.fail(400, "请输入投诉内容");
            if (text.length() > 500) return Reply.fail(400, "投诉内容不能超过500字");
            String orderNo = req.str("orderNo");
            boolean mine = false;
            for (Record r : u.records) mine |= r.orderNo.equals(orderNo);
            if (!mine) return Reply.fail(400, "订单不存在");
            String images = req.str("imageUrl");
            if (images != null && !images.isEmpty()) {
                String[] names = images.split("\\|");
                if (names.length > 5) return Reply.fail(400, "最多上传5张图片");
                for (String n : names) if (!player.files.containsKey(n)) return Reply.fail(400, "图片不存在：" + n);
            }
            u.complaints.add(obj("orderNo", orderNo, "complaints", text.trim(), "imageUrl", images,
                    "createTime", System.currentTimeMillis()));
            return Reply.envelope(200, "提交成功", null);
        });
    }
}
