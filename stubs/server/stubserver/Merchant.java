package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for one merchant's data in the backend: its account, records, games, templates, groups
 * and partitions, all in memory and changed only by the merchant requests and the test hooks of
 * MerchantApi. Lock the object while reading or changing it.
 */
public class Merchant {
    public final String merchantId;
    public final String name;
    public String payPassword = Merchants.PAY_PASSWORD;
    /** "1" when real-time settlement is open to the merchant. */
    public String payStatus = "1";
    /** Income not settled yet. */
    public BigDecimal balance = new BigDecimal("5000.00");
    /** Settled and withdrawable (sellteAmount, cashWithdrawal). */
    public BigDecimal withdrawable = new BigDecimal("2000.00");
    /** Held by withdrawals and payouts until they are paid or refused. */
    public BigDecimal freezing = new BigDecimal("0.00");
    /** The settlement bank card. */
    public String bankName = "中国建设银行";
    public String accountName;
    public String cardNo;
    public String bankProvince = "广东省";
    public String bankCity = "广州市";
    /** The permission tree [{ename, son:[{ename}]}]. */
    public JSONArray permissions;

    /** Settlements {time, amount, cashOutType}. */
    public final List<JSONObject> settles = new ArrayList<>();
    /** Withdraw records (PayForRecordBean with tradeNumber/tradeStatus). */
    public final List<JSONObject> withdraws = new ArrayList<>();
    /** Pay-for-another orders (PayForRecordBean with merchantOrderNo/status). */
    public final List<JSONObject> payOrders = new ArrayList<>();
    /** Player recharge orders (OrderRecordBean). */
    public final List<JSONObject> orders = new ArrayList<>();
    /** Reissue records (ReissueListBean). */
    public final List<JSONObject> reissues = new ArrayList<>();
    /** Whole-area reissue jobs, with the fields they were saved with. */
    public final List<JSONObject> reissueJobs = new ArrayList<>();
    /** Pay products {id, aliasName, businessCode, channelName, donationRatio, rate}. */
    public final List<JSONObject> products = new ArrayList<>();
    /** Game names {id, gameId, gameName, gameInfoName, describe, ...}. */
    public final List<JSONObject> gameInfos = new ArrayList<>();
    /** Exchange templates: the posted body with id, gameId, merchantId. */
    public final List<JSONObject> templates = new ArrayList<>();
    /** Groups {groupsId, groupName}. */
    public final List<JSONObject> groups = new ArrayList<>();
    /** Partitions: the posted form with id, gameId, groupsIds, loaded. */
    public final List<JSONObject> partitions = new ArrayList<>();

    Merchant(Merchants.Seed seed) {
        merchantId = seed.merchantId;
        name = seed.name;
        accountName = seed.name + "网络科技有限公司";
        cardNo = "62170036" + seed.merchantId.replaceAll("\\D", "") + "0088";
    }

    /** The first record whose key has the value, or null. */
    static JSONObject find(List<JSONObject> records, String key, String value) {
        if (value == null) return null;
        for (JSONObject o : records) {
            if (value.equals(o.getString(key))) return o;
        }
        return null;
    }

    /** Whether the permission tree holds this ename, at the top or as a child. */
    boolean allows(String ename) {
        for (int i = 0; i < permissions.size(); i++) {
            JSONObject top = permissions.getJSONObject(i);
            if (ename.equals(top.getString("ename"))) return true;
            JSONArray son = top.getJSONArray("son");
            for (int j = 0; j < son.size(); j++) {
                if (ename.equals(son.getJSONObject(j).getString("ename"))) return true;
            }
        }
        return false;
    }
}
