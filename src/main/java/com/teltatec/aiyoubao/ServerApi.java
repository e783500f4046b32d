/*
 * Keeps every backend address in one place. Player endpoints are full URLs under "/p1", the two
 * file uploads are under "/p3", and the agreement pages sit at the host root. Merchant endpoints
 * are bare paths that getBaseUrl puts under "/m1". All of them are static finals built from
 * SERVER_HOST when the class first loads. Changing the property after that has no effect on any of
 * them.
 */
package com.teltatec.aiyoubao;

/**
 * Addresses of the backend. The host is one setting: the system property "ayb.server", whose
 * default is the backend stand-in on this machine (stubs/server).
 */
public class ServerApi {
    /**
     * The property is read only once, when the class initialises, so it must be set before
     * ServerApi is first used. Because every path begins with "/", the host should not end in a
     * slash; otherwise the URLs get a double slash.
     */
    public static final String SERVER_HOST = System.getProperty("ayb.server", "http://127.0.0.1:18080");

    /** Full URL of a merchant ("account") API path; the same string is the callback tag. */
    public static String getBaseUrl(String path) {
        return SERVER_HOST + "/m1" + path;
    }

    // Player (wallet) API, full URLs.
    public static final String login = SERVER_HOST + "/p1/player/login";
    /**
     * Password login and SMS login are separate endpoints.
     */
    public static final String smsLogin = SERVER_HOST + "/p1/player/smsLogin";
    /**
     * There are two send endpoints: this one, and sendOldPhone below, which is a distinct path.
     */
    public static final String sms = SERVER_HOST + "/p1/sms/send";
    public static final String smsOldPhone = SERVER_HOST + "/p1/sms/sendOldPhone";
    public static final String checkSmsCode = SERVER_HOST + "/p1/sms/check";
    /**
     * Like the other player URLs, this needs no query parameters; any request data goes in the
     * body or the headers.
     */
    public static final String getKey = SERVER_HOST + "/p1/player/getKey";
    public static final String updatePasswordBySms = SERVER_HOST + "/p1/player/updatePasswordBySms";
    public static final String updatePassword = SERVER_HOST + "/p1/player/updatePassword";
    public static final String bindPhone = SERVER_HOST + "/p1/player/bindPhone";
    public static final String checkPaySms = SERVER_HOST + "/p1/player/checkPaySms";
    public static final String info = SERVER_HOST + "/p1/player/info";
    public static final String update = SERVER_HOST + "/p1/player/update";
    public static final String playerAuth = SERVER_HOST + "/p1/player/playerAuth";
    public static final String UPLOAD_PUSH_ID = SERVER_HOST + "/p1/player/uploadPushId";
    /**
     * The app version check lives under "/p1/app", not under "/p1/player".
     */
    public static final String UpApp = SERVER_HOST + "/p1/app/version";
    public static final String getBalance = SERVER_HOST + "/p1/player/getBalance";
    public static final String select = SERVER_HOST + "/p1/bank/select";
    public static final String supportList = SERVER_HOST + "/p1/bank/supportList";
    public static final String bankDail = SERVER_HOST + "/p1/bank/bankDail";
    public static final String getSignProtocol = SERVER_HOST + "/p1/bank/getSignProtocol";
    public static final String bindSingApply = SERVER_HOST + "/p1/bank/bindSignApply";
    public static final String bindsignConfirm = SERVER_HOST + "/p1/bank/bindSignConfirm";
    public static final String unbundling = SERVER_HOST + "/p1/bank/unbundling";
    public static final String cashOut = SERVER_HOST + "/p1/player/cashOut";
    public static final String listAccountDetail = SERVER_HOST + "/p1/player/listAccountDetail";
    public static final String accountDetailInfo = SERVER_HOST + "/p1/player/accountDetailInfo";
    public static final String save = SERVER_HOST + "/p1/complaint/save";
    public static final String confirm = SERVER_HOST + "/p1/pay/confirm";
    /**
     * The two upload URLs share one path and differ only in the type query value, 1 here and 2
     * below.
     */
    public static final String headImgUpload = SERVER_HOST + "/p3/file/upload?type=1";
    public static final String complaintImgUpload = SERVER_HOST + "/p3/file/upload?type=2";
    public static final String setPayPassword = SERVER_HOST + "/p1/player/setPayPassword";
    public static final String platformList = SERVER_HOST + "/p1/platform/list";
    public static final String messageTypeList = SERVER_HOST + "/p1/message/typeList";
    public static final String messageList = SERVER_HOST + "/p1/message/list";
    /**
     * The agreement pages are .html files at the host root, outside both the "/p1" and "/m1"
     * trees.
     */
    public static final String private_Agreement = SERVER_HOST + "/agreement/private.html";
    public static final String service_Agreement = SERVER_HOST + "/agreement/service.html";

    // Merchant API paths, made full by getBaseUrl.
    public static final String ACCOUNT_APPPERMISSION = "/account/appPermission";
    /**
     * Unlike the player URLs, these are only paths; used without getBaseUrl they are not valid
     * URLs.
     */
    public static final String ACCOUNT_INFO = "/account/info";
    public static final String ACCOUNT_TODAYSUM = "/account/todaySum";
    public static final String ACCOUNT_SELECTCONFIG = "/account/selectConfig";
    public static final String ACCOUNT_MERCHANTACCOUNT = "/account/merchantAccount";
    public static final String ACCOUNT_WITHDRAW = "/account/withdraw";
    public static final String ACCOUNT_SETTLE = "/account/settle";
    /**
     * Paths under /payOrder, /order, /reissue, /group, /game, /template, /gameInfo and /partition
     * also get the "/m1" prefix. The ACCOUNT_ prefix on a name does not mean an /account path.
     */
    public static final String ACCOUNT_ORDER_CREATE = "/payOrder/create";
    public static final String ACCOUNT_PAY_ORDER_LIST = "/payOrder/list";
    public static final String ACCOUNT_WIDTHDRAW_RECORD = "/account/withdrawRecord";
    public static final String ACCOUNT_REISSUE_TODAYSUM = "/reissue/todaySum";
    public static final String ACCOUNT_ORDER_LIST = "/order/list";
    public static final String ACCOUNT_SELECT_GROUPLIST = "/group/list";
    /**
     * Partitions are listed per group here; selectPage, find and load further down are separate
     * partition endpoints.
     */
    public static final String ACCOUNT_SELECT_AREALIST = "/partition/listByGroup";
    public static final String ACCOUNT_PAY_PRODUCT = "/payProduct/list";
    public static final String ACCOUNT_MANUAL = "/reissue/manual";
    public static final String ACCOUNT_SAVE_AUTO = "/reissue/saveAuto";
    public static final String ACCOUNT_REISSUE_LIST = "/reissue/list";
    public static final String ACCOUNT_SELECTALL = "/game/selectAll";
    public static final String ACCOUNT_SELECTPAGE = "/template/selectPage";
    public static final String ACCOUNT_DELETE_TEMPLATE = "/template/delete";
    /**
     * TEMPLATEINFO has no ACCOUNT_ prefix, but it is still a merchant path that needs getBaseUrl.
     */
    public static final String TEMPLATEINFO = "/template/info";
    public static final String ACCOUNT_SELECT_PAYPRODUCT = "/template/payProduct";
    public static final String ACCPOUNT_ADD = "/template/add";
    public static final String ACCPOUNT_UPDATE = "/template/update";
    public static final String ACCOUNT_GAME_INFO = "/gameInfo/list";
    public static final String ACCOUNT_GAME_ADD = "/gameInfo/add";
    public static final String ACCOUNT_GAME_GET_UPDATE = "/gameInfo/get";
    public static final String ACCOUNT_GAME_UPDATE = "/gameInfo/update";
    public static final String ACCOUNT_PARTITION_SEECTPAGE = "/partition/selectPage";
    public static final String ACCOUNT_TESTING = "/partition/testing";
    public static final String ACCOUNT_LOADPARTION = "/partition/load";
    public static final String ACCOUNT_PARTITION_FIND = "/partition/find";
    public static final String ACCOUNT_LISTBYGAMEID = "/template/listByGameId";
    public static final String ACCOUNT_TEMPLATE_SELECTALL = "/template/selectAll";
    public static final String ACCOUNT_CREATE_PARTITION = "/partition/create";
    public static final String ACCOUNT_UPDATE_PARTITION = "/partition/update";
    public static final String ACCPOUNT_GROUP_ADD = "/group/add";
    public static final String ACCPOUNT_GROUP_UPDATE = "/group/update";
    /**
     * The group add, update and delete endpoints are all separate paths, and none of them share
     * the "/group/list" listing path.
     */
    public static final String ACCPOUNT_GROUP_DELETE = "/group/delete";
}
