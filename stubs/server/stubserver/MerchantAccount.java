package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.teltatec.aiyoubao.ServerApi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import static stubserver.MerchantApi.GET;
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
 * Stand-in for the merchant backend's account part (我的账户): permissions, balances, today's sums,
 * withdrawals, real-time settlement, pay-for-another orders and their records.
 */
class MerchantAccount {
    /** Fee of one withdrawal to the bank card. */
    static final BigDecimal WITHDRAW_FEE = new BigDecimal("2.00");
    /** Fee of one pay-for-another order. */
    static final BigDecimal PAY_FEE = new BigDecimal("2.00");
    /** tradeStatus values whose money is still frozen. */
    private static final List<String> WITHDRAW_OPEN = Arrays.asList("0", "2", "5");
    private static final List<String> WITHDRAW_GIVEN_BACK = Arrays.asList("1", "4", "7");

    private final MerchantApi api;

    MerchantAccount(MerchantApi api) {
        this.api = api;
    }

    void register() {
        api.on(ServerApi.ACCOUNT_APPPERMISSION, GET, null, (m, req) -> ok("成功", m.permissions.clone()));
        api.on(ServerApi.ACCOUNT_INFO, POST, null, (m, req) -> {
            JSONObject o = new JSONObject(true);
            o.put("cashWithdrawal", money(m.withdrawable));
            o.put("freezing", money(m.freezing));
            o.put("cashIn", money(m.balance));
            return ok("成功", o);
        });
        api.on(ServerApi.ACCOUNT_TODAYSUM, POST, null, (m, req) -> {
            String from = bound(java.time.LocalDate.now().toString(), false);
            String to = bound(java.time.LocalDate.now().toString(), true);
            BigDecimal settled = BigDecimal.ZERO;
            for (JSONObject s : m.settles) {
                if (inRange(s.getString("time"), from, to)) settled = settled.add(decimal(s, "amount"));
            }
            BigDecimal income = BigDecimal.ZERO;
            for (JSONObject o : m.orders) {
                if ("SUCCESS".equals(o.getString("orderStatus")) && inRange(o.getString("finishTime"), from, to)) {
                    income = income.add(decimal(o, "merchantIncome"));
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("todySettledAmt", money(settled));
            o.put("merchantTotalIncome", money(income));
            return ok("成功", o);
        });
        api.on(ServerApi.ACCOUNT_SELECTCONFIG, POST, null, (m, req) -> {
            JSONObject o = new JSONObject(true);
            o.put("payStatus", m.payStatus);
            return ok("成功", o);
        });
        api.on(ServerApi.ACCOUNT_MERCHANTACCOUNT, POST, null, (m, req) -> {
            JSONObject o = new JSONObject(true);
            o.put("sellteAmount", money(m.withdrawable));
            o.put("balance", money(m.balance));
            o.put("bankName", m.bankName);
            o.put("accountName", m.accountName);
            o.put("cardNo", m.cardNo);
            return ok("成功", o);
        });
        api.on(ServerApi.ACCOUNT_WITHDRAW, POST, "TiXian", this::withdraw);
        api.on(ServerApi.ACCOUNT_SETTLE, POST, "ShiShiJieSuan", this::settle);
        api.on(ServerApi.ACCOUNT_ORDER_CREATE, POST, "DaiFu", this::createPayOrder);
        api.on(ServerApi.ACCOUNT_PAY_ORDER_LIST, POST, "DaiFuJiLu", this::payOrderList);
        api.on(ServerApi.ACCOUNT_WIDTHDRAW_RECORD, POST, "TiXianJiLu", this::withdrawList);
    }

    private static void checkPayPassword(Merchant m, Req req) {
        String password = need(req, "payPassword", "请输入支付密码");
        if (!password.equals(m.payPassword)) throw refuse("支付密码错误");
    }

    private Reply withdraw(Merchant m, Req req) {
        String text = need(req, "sellteAmount", "请输入提现金额");
        checkPayPassword(m, req);
        BigDecimal a = amount(text, "提现金额");
        if (a.compareTo(WITHDRAW_FEE) <= 0) throw refuse("提现金额须大于手续费" + money(WITHDRAW_FEE) + "元");
        if (a.compareTo(m.withdrawable) > 0) throw refuse("可提现金额不足");
        m.withdrawable = m.withdrawable.subtract(a);
        m.freezing = m.freezing.add(a);
        addWithdraw(m, a, "WITHDRAW");
        return ok("提现申请已提交，等待审核", null);
    }

    private Reply settle(Merchant m, Req req) {
        if (!"1".equals(m.payStatus)) throw new MerchantApi.Refusal(403, "未开通实时结算");
        String type = need(req, "cashOutType", "请选择结算方式");
        if (!type.equals("0") && !type.equals("1")) throw refuse("结算方式错误");
        String text = need(req, "sellteAmount", "请输入结算金额");
        checkPayPassword(m, req);
        BigDecimal a = amount(text, "结算金额");
        if (a.compareTo(m.balance) > 0) throw refuse("账户余额不足");
        if (type.equals("1") && a.compareTo(WITHDRAW_FEE) <= 0) {
            throw refuse("结算到银行卡的金额须大于手续费" + money(WITHDRAW_FEE) + "元");
        }
        m.balance = m.balance.subtract(a);
        JSONObject s = new JSONObject(true);
        s.put("time", now());
        s.put("amount", money(a));
        s.put("cashOutType", type);
        m.settles.add(s);
        if (type.equals("0")) {
            m.withdrawable = m.withdrawable.add(a);
            return ok("结算成功", null);
        }
        m.freezing = m.freezing.add(a);
        addWithdraw(m, a, "SETTLE");
        return ok("结算成功，已提交银行卡提现", null);
    }

    /** A withdraw record waiting for review; source WITHDRAW (from withdrawable) or SETTLE (from balance). */
    private void addWithdraw(Merchant m, BigDecimal a, String source) {
        JSONObject w = new JSONObject(true);
        w.put("createTime", now());
        w.put("tradeNumber", api.nextNumber("TX"));
        w.put("amount", money(a));
        w.put("fee", money(WITHDRAW_FEE));
        w.put("actualAmount", money(a.subtract(WITHDRAW_FEE)));
        w.put("bankName", m.bankName);
        w.put("accountName", m.accountName);
        w.put("cardNo", m.cardNo);
        w.put("bankCity", m.bankCity);
        w.put("bankProvince", m.bankProvince);
        w.put("tradeStatus", "0");
        w.put("source", source);
        m.withdraws.add(w);
    }

    private Reply createPayOrder(Merchant m, Req req) {
        String accountNo = need(req, "accountNo", "请输入收款人账户");
        String accountName = need(req, "accountName", "请输入收款人姓名");
        String text = need(req, "amount", "请输入代付金额");
        String payType = need(req, "payType", "请选择付款类型");
        if (!Arrays.asList("0", "1", "2").contains(payType)) throw refuse("付款类型错误");
        checkPayPassword(m, req);
        BigDecimal a = amount(text, "代付金额");
        BigDecimal total = a.add(PAY_FEE);
        if (total.compareTo(m.withdrawable) > 0) throw refuse("可提现金额不足（含手续费" + money(PAY_FEE) + "元）");
        m.withdrawable = m.withdrawable.subtract(total);
        m.freezing = m.freezing.add(total);
        JSONObject o = new JSONObject(true);
        o.put("applyTime", now());
        o.put("merchantOrderNo", api.nextNumber("DF"));
        o.put("batchNo", api.nextNumber("PC"));
        o.put("payType", payType);
        o.put("amount", money(a));
        o.put("fee", money(PAY_FEE));
        o.put("status", 0);
        o.put("accountNo", accountNo);
        o.put("accountName", accountName);
        o.put("bankName", text(req, "bankName"));
        o.put("bankCity", text(req, "bankCity"));
        o.put("bankProvince", text(req, "bankProvince"));
        o.put("remark", text(req, "remark"));
        o.put("finishTime", "");
        o.put("failReason", "");
        m.payOrders.add(o);
        return ok("代付申请已提交", null);
    }

    private Reply payOrderList(Merchant m, Req req) {
        String from = bound(text(req, "startDate"), false);
        String to = bound(text(req, "endDate"), true);
        String batchNo = text(req, "batchNo");
        String orderNo = text(req, "merchantOrderNo");
        String payType = text(req, "payType");
        String status = text(req, "status");
        if (!status.isEmpty() && !status.matches("[0-3]")) throw refuse("付款状态错误");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : m.payOrders) {
            if (!inRange(o.getString("applyTime"), from, to)) continue;
            if (!batchNo.isEmpty() && !batchNo.equals(o.getString("batchNo"))) continue;
            if (!orderNo.isEmpty() && !orderNo.equals(o.getString("merchantOrderNo"))) continue;
            if (!payType.isEmpty() && !payType.equals(o.getString("payType"))) continue;
            if (!status.isEmpty() && !status.equals(o.getString("status"))) continue;
            rows.add(o);
        }
        return ok("成功", page(req, rows));
    }

    private Reply withdrawList(Merchant m, Req req) {
        String from = bound(text(req, "startDate"), false);
        String to = bound(text(req, "endDate"), true);
        String status = text(req, "tradeStatus");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject w : m.withdraws) {
            if (!inRange(w.getString("createTime"), from, to)) continue;
            if (!status.isEmpty() && !status.equals(w.getString("tradeStatus"))) continue;
            rows.add(w);
        }
        return ok("成功", page(req, rows));
    }

    Object setWithdrawStatus(Merchant m, String tradeNumber, String tradeStatus) {
        JSONObject w = Merchant.find(m.withdraws, "tradeNumber", tradeNumber);
        if (w == null) throw refuse("提现记录不存在");
        if (!WITHDRAW_OPEN.contains(w.getString("tradeStatus"))) throw refuse("提现记录已完成");
        BigDecimal a = decimal(w, "amount");
        if (tradeStatus.equals("3")) {
            m.freezing = m.freezing.subtract(a);
        } else if (WITHDRAW_GIVEN_BACK.contains(tradeStatus)) {
            m.freezing = m.freezing.subtract(a);
            if ("SETTLE".equals(w.getString("source"))) m.balance = m.balance.add(a);
            else m.withdrawable = m.withdrawable.add(a);
        } else if (!WITHDRAW_OPEN.contains(tradeStatus)) {
            throw refuse("提现状态错误");
        }
        w.put("tradeStatus", tradeStatus);
        return null;
    }

    Object setPayOrderStatus(Merchant m, String merchantOrderNo, int status, String failReason) {
        JSONObject o = Merchant.find(m.payOrders, "merchantOrderNo", merchantOrderNo);
        if (o == null) throw refuse("代付订单不存在");
        if (o.getIntValue("status") >= 2) throw refuse("代付订单已完成");
        BigDecimal total = decimal(o, "amount").add(decimal(o, "fee"));
        if (status == 2 || status == 3) {
            m.freezing = m.freezing.subtract(total);
            o.put("finishTime", now());
        } else if (status != 1) {
            throw refuse("付款状态错误");
        }
        if (status == 3) {
            m.withdrawable = m.withdrawable.add(total);
            o.put("failReason", failReason == null ? "" : failReason);
        }
        o.put("status", status);
        return null;
    }
}
