/*
 * Keeps every account, session, picture code, SMS code, one-use grant key and uploaded file in
 * in-memory maps, and `route` wraps each handler in a lock on this instance, so all handlers and
 * the `synchronized` test hooks run one at a time. `userRoute` first asks `endOf` whether the
 * caller's token can still be used, refusing with 401, 201 or 202, then hands the handler the
 * session's user. A new login marks that user's other live sessions 201. SMS codes are printed to
 * standard output instead of being sent, and each must follow a matching picture code from
 * `/code/randomVerifyCode`. `/p1/sms/check` or `/p1/player/checkPaySms` turns a code into a
 * one-use grant key, which the password, phone-change and pay-password routes consume.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * Stand-in for the player (wallet) side of the backend, part 1: accounts and sessions (password
 * and SMS login, picture and SMS codes, passwords, pay password, phone change), the profile, file
 * upload and download, the app update, the agreement pages and the player's messages. The wallet
 * (WalletApi) and the merchants' pay and bind codes (PayApi) share its users and its lock.
 */
public class PlayerApi {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** Where the messages come from: id -> name. */
    static final String SOURCE_TRADE = "1";
    static final String SOURCE_ACCOUNT = "2";

    final StubServer server;
    final Crypto crypto;
    /** Users by id. */
    private final Map<String, User> users = new LinkedHashMap<>();
    /** accessToken -> session. */
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    /** codeKey -> picture code text. */
    private final Map<String, String> captchas = new LinkedHashMap<>();
    private String latestCaptcha;
    /** phone + "/" + smsType -> the code last sent. */
    private final Map<String, Sms> smsCodes = new LinkedHashMap<>();
    /** phone -> the last code sent to it, whatever its type. */
    private final Map<String, String> lastSms = new LinkedHashMap<>();
    /** Keys handed out by checkSmsCode / checkPaySms. */
    private final Map<String, Grant> grants = new LinkedHashMap<>();
    /** Uploaded files by stored name. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    private boolean maintenance;
    private int nextId = 1000;

    /** The published app version (UpApp); a versionNum above the app's versionCode offers it. */
    public int versionNum = 1;
    public String isForceUpdate = "0";
    public String des = "";

    public PlayerApi(StubServer server) {
        this.server = server;
        this.crypto = server.crypto;
        User u = newUser("13800000000");
        u.password = "abcd1234";
        u.balance = new BigDecimal("1000.00");
    }

    /** The player's state. */
    public static class User {
        public final String id;
        public String phone;
        /** Login password; null for a user made by SMS login. */
        public String password;
        /** Pay password; null while not set (payPasswordStatus 0). */
        public String payPassword;
        public String nickname = "";
        public String headUrl = "";
        public String name = "";
        public String idCardNo = "";
        public int realNameStatus;
        public long createTime = System.currentTimeMillis();
        public BigDecimal balance = new BigDecimal("0.00");
        public String pushId;
        /** The new phone checked by BIND_MOBILE, bound by bindPhone. */
        public String pendingPhone;
        public final List<WalletApi.Card> cards = new ArrayList<>();
        /** Transaction records, oldest first. */
        public final List<WalletApi.Record> records = new ArrayList<>();
        public final List<Message> messages = new ArrayList<>();
        public final List<JSONObject> complaints = new ArrayList<>();
        /** Bound merchants: merchantId -> the account token handed out. */
        public final Map<String, String> platforms = new LinkedHashMap<>();

        User(String id) {
            this.id = id;
        }

        public int payPasswordStatus() {
            return payPassword == null ? 0 : 1;
        }

        public int unreadNum() {
            int n = 0;
            for (Message m : messages) if (!m.read) n++;
            return n;
        }
    }

    /** A message the server's own events leave for the player. */
    public static class Message {
        public String source;
        public String title;
        public String alert;
        public long createTime = System.currentTimeMillis();
        public final JSONArray exteraJson = new JSONArray();
        public boolean read;
    }

    private static class Session {
        final User user;
        /** 0 while valid; 401 expired; 201 replaced by a login elsewhere. */
        int end;

        Session(User user) {
            this.user = user;
        }
    }

    private static class Sms {
        final String code;
        final long time = System.currentTimeMillis();

        Sms(String code) {
            this.code = code;
        }
    }

    private static class Grant {
        final String userPhone;
        final String smsType;

        Grant(String userPhone, String smsType) {
            this.userPhone = userPhone;
            this.smsType = smsType;
        }
    }

    /** A request of a signed-in player. */
    interface UserHandler {
        Reply handle(Req req, User user) throws Exception;
    }

    // ---------------------------------------------------------------- hooks for tests

    /** The user with this phone (its fields can be set), or null. */
    public synchronized User user(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    /** Every user. */
    public synchronized List<User> usersList() {
        return new ArrayList<>(users.values());
    }

    /** The last SMS code sent to a phone (any kind), or null. */
    public synchronized String lastSms(String phone) {
        return lastSms.get(phone);
    }

    /** The text of the picture code made for a codeKey, or null. */
    public synchronized String captchaText(String codeKey) {
        return captchas.get(codeKey);
    }

    /** The text of the last picture code made. */
    public synchronized String latestCaptcha() {
        return latestCaptcha;
    }

    /**
     * Ends the sessions or switches maintenance: 401 expires every session, 201 marks every
     * session as replaced by a login elsewhere, 202 starts maintenance, any other code ends it.
     */
    public synchronized void sessionEnd(int code) {
        if (code == 401 || code == 201) {
            for (Session s : sessions.values()) if (s.end == 0) s.end = code;
        } else {
            maintenance = code == 202;
        }
    }

    // ---------------------------------------------------------------- shared with the other parts

    /** Registers a route whose handler runs under the one lock of the player state. */
    void route(String path, StubServer.Handler h) {
        server.route(path, req -> {
            synchronized (this) {
                return h.handle(req);
            }
        });
    }

    /** Registers a route for a signed-in player: 401/201 for an ended session, 202 in maintenance. */
    void userRoute(String path, UserHandler h) {
        route(path, req -> {
            int end = endOf(req);
            return end != 0 ? Reply.fail(end, endMessage(end)) : h.handle(req, sessions.get(req.token).user);
        });
    }

    /** 0 if the request's session can be used, else the code to answer: 401, 201 or 202. */
    int endOf(Req req) {
        Session s = sessions.get(req.token);
        if (s == null || s.end == 401) return 401;
        if (s.end == 201) return 201;
        return maintenance ? 202 : 0;
    }

    static String endMessage(int code) {
        return code == 401 ? "登录权限到期，请重新登录" : code == 201 ? "账号已在其它设备登陆" : "系统维护中，暂停使用";
    }

    /** The signed-in user of a request whose endOf is 0. */
    User sessionUser(Req req) {
        return sessions.get(req.token).user;
    }

    Reply enc(Object payload) {
        return Reply.ok(crypto.enc(payload));
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A positive amount with at most two decimals, or null. */
    static BigDecimal amount(String text) {
        try {
            BigDecimal v = new BigDecimal(text.trim());
            if (v.signum() <= 0 || v.stripTrailingZeros().scale() > 2) return null;
            return v.setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            return null;
        }
    }

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    /** Leaves a message for the player; kv are the label/value rows of its detail. */
    void notify(User u, String source, String title, String alert, String... kv) {
        Message m = new Message();
        m.source = source;
        m.title = title;
        m.alert = alert;
        for (int i = 0; i < kv.length; i += 2) m.exteraJson.add(obj("k", kv[i], "v", kv[i + 1]));
        u.messages.add(m);
    }

    /** Sends (logs) an SMS code and keeps it for its phone and kind. */
    String sendSms(String phone, String smsType) {
        String code = crypto.randomDigits(6);
        smsCodes.put(phone + "/" + smsType, new Sms(code));
        lastSms.put(phone, code);
        System.out.println("[stub-server] SMS " + smsType + " to " + phone + ": " + code);
        return code;
    }

    /** Checks and uses up an SMS code (valid for 5 minutes). */
    boolean useSms(String phone, String smsType, String code) {
        Sms sms = smsCodes.get(phone + "/" + smsType);
        if (sms == null || code == null || !sms.code.equals(code.trim())
                || System.currentTimeMillis() - sms.time > 5 * 60 * 1000) return false;
        smsCodes.remove(phone + "/" + smsType);
        return true;
    }

    /** The URL of a small solid-colour icon served by this server. */
    String iconUrl(String name) {
        return server.host() + "/icon?name=" + name;
    }

    private User newUser(String phone) {
        User u = new User(newId());
        u.phone = phone;
        users.put(u.id, u);
        return u;
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static boolean isLoginPassword(String s) {
        return s != null && s.length() >= 8 && s.length() <= 20;
    }

    private static boolean isPayPassword(String s) {
        return s != null && s.matches("\\d{6}");
    }

    private String login(User u) {
        for (Session s : sessions.values()) if (s.user == u && s.end == 0) s.end = 201;
        String token = crypto.randomText(32);
        sessions.put(token, new Session(u));
        return token;
    }

    /** A one-use key proving that the owner of a phone passed a check of this kind. */
    private String grant(String phone, String smsType) {
        String key = crypto.randomText(32);
        grants.put(key, new Grant(phone, smsType));
        return key;
    }

    // ---------------------------------------------------------------- routes

    void register() {
        route("/p1/player/login", req -> {
            User u = user(String.valueOf(req.str("phone")));
            String password = req.str("password");
            if (u == null || u.password == null || !u.password.equals(password)) {
                return Reply.fail(400, "账号或密码错误");
            }
            return Reply.ok(obj("accessToken", login(u)));
        });
        route("/p1/player/smsLogin", req -> {
            String phone = req.str("phone");
            if (!useSms(String.valueOf(phone), "LOGIN", req.str("code"))) return Reply.fail(400, "短信验证码错误");
            User u = user(phone);
            if (u == null) u = newUser(phone);
            return Reply.ok(obj("accessToken", login(u)));
        });
        route("/p1/player/getKey", req -> Reply.ok(obj("publicKey", crypto.publicKey, "privateKey", crypto.privateKey)));
        route("/code/randomVerifyCode", req -> {
            String codeKey = req.query.get("codeKey");
            if (codeKey == null || codeKey.isEmpty()) return Reply.fail(400, "缺少codeKey");
            String text = crypto.randomText(4);
            captchas.put(codeKey, text);
            latestCaptcha = text;
            return Reply.bytes(captchaImage(text), "image/jpeg");
        });
        route("/p1/sms/send", req -> sms(req, false));
        route("/p1/sms/sendOldPhone", req -> sms(req, true));
        route("/p1/sms/check", req -> {
            String phone = String.valueOf(req.str("phone"));
            String smsType = String.valueOf(req.str("smsType"));
            Session s = sessions.get(req.token);
            User me = s != null && s.end == 0 ? s.user : null;
            switch (smsType) {
                case "LOGIN":
                    break;
                case "RESET_PASSWORD":
                    if (user(phone) == null) return Reply.fail(400, "该手机号未注册");
                    break;
                case "BIND_MOBILE":
                    if (me == null) return Reply.fail(401, "登录权限到期，请重新登录");
                    break;
                case "UNTIE_MOBILE":
                case "RESET_PAY_PASSWORD":
                    if (me == null) return Reply.fail(401, "登录权限到期，请重新登录");
                    if (!me.phone.equals(phone)) return Reply.fail(400, "手机号与当前账号不符");
                    break;
                default:
                    return Reply.fail(400, "不支持的短信类型");
            }
            if (!useSms(phone, smsType, req.str("code"))) return Reply.fail(400, "短信验证码错误");
            if (smsType.equals("BIND_MOBILE")) {
                me.pendingPhone = phone;
                return Reply.envelope(200, "验证成功", grant(me.phone, smsType));
            }
            return Reply.envelope(200, "验证成功", grant(phone, smsType));
        });
        route("/p1/player/updatePasswordBySms", req -> {
            String phone = req.str("phone");
            Grant g = grants.get(String.valueOf(req.str("codeKey")));
            if (g == null || !g.smsType.equals("RESET_PASSWORD") || !g.userPhone.equals(phone)) {
                return Reply.fail(400, "验证已失效，请重新获取验证码");
            }
            String password = req.str("password");
            if (!isLoginPassword(password)) return Reply.fail(400, "密码格式应为8-20位字母，数字或符号组成");
            if (!password.equals(req.str("repeatPassword"))) return Reply.fail(400, "两次密码不一致");
            User u = user(phone);
            if (u == null) return Reply.fail(400, "该手机号未注册");
            grants.remove(req.str("codeKey"));
            u.password = password;
            notify(u, SOURCE_ACCOUNT, "登录密码已重置", "您通过短信验证重置了登录密码", "手机号", u.phone);
            return Reply.envelope(200, "密码重置成功", null);
        });
        userRoute("/p1/player/updatePassword", (req, u) -> {
            if (u.password == null || !u.password.equals(req.str("originalPassword"))) return Reply.fail(400, "原登录密码错误");
            String password = req.str("password");
            if (!isLoginPassword(password)) return Reply.fail(400, "密码格式应为8-20位字母，数字或符号组成");
            if (!password.equals(req.str("repeatPassword"))) return Reply.fail(400, "两次密码不一致");
            u.password = password;
            notify(u, SOURCE_ACCOUNT, "登录密码已修改", "您修改了登录密码", "手机号", u.phone);
            return Reply.envelope(200, "修改成功", null);
        });
        userRoute("/p1/player/bindPhone", (req, u) -> {
            Grant g = grants.get(String.valueOf(req.str("codeKey")));
            if (g == null || !g.smsType.equals("UNTIE_MOBILE") || !g.userPhone.equals(u.phone)) {
                return Reply.fail(400, "验证已失效，请重新获取验证码");
            }
            if (u.pendingPhone == null) return Reply.fail(400, "请先验证新手机号");
            if (user(u.pendingPhone) != null) return Reply.fail(400, "该手机号已注册");
            grants.remove(req.str("codeKey"));
            String old = u.phone;
            u.phone = u.pendingPhone;
            u.pendingPhone = null;
            notify(u, SOURCE_ACCOUNT, "手机号已更换", "您的登录手机号已更换为" + u.phone, "原手机号", old, "新手机号", u.phone);
            return Reply.envelope(200, "更换成功", null);
        });
        userRoute("/p1/player/checkPaySms", (req, u) -> {
            if (u.payPassword == null) return Reply.fail(400, "尚未设置支付密码");
            if (!u.payPassword.equals(req.str("payPassword"))) return Reply.fail(400, "原支付密码错误");
            if (!useSms(u.phone, "RESET_PAY_PASSWORD", req.str("code"))) return Reply.fail(400, "短信验证码错误");
            return Reply.envelope(200, "验证成功", grant(u.phone, "PAY_PASSWORD"));
        });
        userRoute("/p1/player/setPayPassword", (req, u) -> {
            String codeKey = req.str("codeKey");
            Grant g = codeKey == null || codeKey.isEmpty() ? null : grants.get(codeKey);
            if (codeKey != null && !codeKey.isEmpty() && (g == null || !g.userPhone.equals(u.phone)
                    || !(g.smsType.equals("PAY_PASSWORD") || g.smsType.equals("RESET_PAY_PASSWORD")))) {
                return Reply.fail(400, "验证已失效，请重新验证");
            }
            if (g == null && u.payPassword != null) return Reply.fail(400, "已设置支付密码，请先验证身份");
            String pwd = req.str("payPassword");
            if (!isPayPassword(pwd)) return Reply.fail(400, "支付密码应为6位数字");
            if (!pwd.equals(req.str("repeatPayPassword"))) return Reply.fail(400, "两次密码不一致");
            if (g != null) grants.remove(codeKey);
            boolean first = u.payPassword == null;
            u.payPassword = pwd;
            notify(u, SOURCE_ACCOUNT, first ? "支付密码已设置" : "支付密码已修改",
                    first ? "您设置了支付密码" : "您修改了支付密码", "手机号", u.phone);
            return Reply.envelope(200, "设置成功", null);
        });
        userRoute("/p1/player/info", (req, u) -> enc(obj(
                "id", u.id,
                "phone", u.phone,
                "nickname", u.nickname,
                "headUrl", u.headUrl,
                "unreadNum", u.unreadNum(),
                "realNameStatus", u.realNameStatus,
                "payPasswordStatus", u.payPasswordStatus(),
                "name", u.name,
                "createTime", String.valueOf(u.createTime))));
        userRoute("/p1/player/update", (req, u) -> {
            String nickname = req.str("nickname");
            if (nickname == null || nickname.trim().isEmpty()) return Reply.fail(400, "请输入昵称");
            if (nickname.length() > 20) return Reply.fail(400, "昵称不能超过20个字");
            u.nickname = nickname.trim();
            return Reply.envelope(200, "修改成功", null);
        });
        userRoute("/p1/player/playerAuth", (req, u) ->
                enc(obj("name", u.name, "idCardNo", u.idCardNo, "realNameStatus", u.realNameStatus)));
        userRoute("/p1/player/uploadPushId", (req, u) -> {
            String pushId = req.str("pushId");
            if (pushId == null || pushId.isEmpty()) return Reply.fail(400, "缺少pushId");
            u.pushId = pushId;
            return Reply.envelope(200, "成功", null);
        });
        userRoute("/p3/file/upload", (req, u) -> {
            if (req.file == null || req.file.length == 0) return Reply.fail(400, "请选择文件");
            String ext = req.fileName != null && req.fileName.lastIndexOf('.') > 0
                    ? req.fileName.substring(req.fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
            String name = crypto.randomText(24) + ext;
            files.put(name, req.file);
            if ("1".equals(req.query.get("type"))) u.headUrl = name;
            return Reply.envelope(200, "上传成功", name);
        });
        route("/p3/file/download", req -> {
            byte[] data = files.get(String.valueOf(req.query.get("fileName")));
            if (data == null) return notFound();
            return Reply.bytes(data, "application/octet-stream");
        });
        route("/p1/app/version", req -> Reply.ok(obj(
                "versionNum", versionNum,
                "url", server.host() + "/app/download?versionNum=" + versionNum,
                "isForceUpdate", isForceUpdate,
                "des", des)));
        route("/app/download", req -> {
            if (!String.valueOf(versionNum).equals(req.query.get("versionNum"))) return notFound();
            return Reply.bytes(apk(), "application/vnd.android.package-archive");
        });
        route("/agreement/private.html", req -> html("隐私政策",
                "本政策说明爱游宝如何收集、使用和保护您的个人信息（手机号、实名信息、银行卡信息），仅用于账户安全与支付服务。"));
        route("/agreement/service.html", req -> html("服务协议",
                "使用爱游宝钱包即表示您同意遵守本协议：请妥善保管登录密码与支付密码，因泄露造成的损失由您自行承担。"));
        route("/icon", req -> {
            String name = String.valueOf(req.query.get("name"));
            return Reply.bytes(icon(name), "image/png");
        });
        userRoute("/p1/message/typeList", (req, u) -> {
            JSONArray list = new JSONArray();
            for (String source : new String[]{SOURCE_TRADE, SOURCE_ACCOUNT}) {
                Message latest = null;
                int unread = 0;
                for (Message m : u.messages) {
                    if (!m.source.equals(source)) continue;
                    latest = m;
                    if (!m.read) unread++;
                }
                if (latest == null) continue;
                list.add(obj("msgSourceId", source,
                        "msgSourceUrl", iconUrl("source" + source),
                        "msgSourceDes", sourceName(source),
                        "createTime", String.valueOf(latest.createTime),
                        "alert", latest.alert,
                        "unreadNum", unread,
                        "title", latest.title));
            }
            return enc(list);
        });
        userRoute("/p1/message/list", (req, u) -> {
            String source = req.str("msgSourceId");
            JSONArray list = new JSONArray();
            for (int i = u.messages.size() - 1; i >= 0; i--) {
                Message m = u.messages.get(i);
                if (!m.source.equals(source)) continue;
                m.read = true;
                list.add(obj("title", m.title, "alert", m.alert, "createTime", String.valueOf(m.createTime),
                        "exteraJson", m.exteraJson));
            }
            return enc(list);
        });
    }

    static String sourceName(String source) {
        return SOURCE_TRADE.equals(source) ? "交易通知" : "账户通知";
    }

    /** sms (oldPhone: smsOldPhone, the current phone only): checks the picture code, then sends a code. */
    private Reply sms(Req req, boolean oldPhone) {
        String phone = req.str("phone");
        String smsType = String.valueOf(req.str("smsType"));
        String captcha = captchas.get(String.valueOf(req.str("codeKey")));
        if (captcha == null || !captcha.equalsIgnoreCase(String.valueOf(req.str("code")).trim())) {
            return Reply.fail(400, "图片验证码错误");
        }
        if (!isPhone(phone)) return Reply.fail(400, "手机号格式不正确");
        Session s = sessions.get(req.token);
        User me = s != null && s.end == 0 ? s.user : null;
        switch (smsType) {
            case "LOGIN":
                break;
            case "RESET_PASSWORD":
                if (user(phone) == null) return Reply.fail(400, "该手机号未注册");
                break;
            case "BIND_MOBILE":
                if (me == null) return Reply.fail(401, "登录权限到期，请重新登录");
                if (user(phone) != null) return Reply.fail(400, "该手机号已注册");
                break;
            case "UNTIE_MOBILE":
            case "RESET_PAY_PASSWORD":
                if (me == null) return Reply.fail(401, "登录权限到期，请重新登录");
                if (!me.phone.equals(phone)) return Reply.fail(400, "手机号与当前账号不符");
                break;
            default:
                return Reply.fail(400, "不支持的短信类型");
        }
        if (oldPhone != smsType.equals("UNTIE_MOBILE")) return Reply.fail(400, "不支持的短信类型");
        sendSms(phone, smsType);
        return Reply.envelope(200, "验证码已发送", null);
    }

    static Reply notFound() {
        Reply r = Reply.bytes("not found".getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        r.status = 404;
        return r;
    }

    static Reply html(String title, String text) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
        return Reply.bytes(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static byte[] captchaImage(String text) throws IOException {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF2F7));
        g.fillRect(0, 0, 100, 40);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0x1F3A5F));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        g.drawString(text, 14, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** A 64x64 PNG with one solid circle whose colour follows the name. */
    private static byte[] icon(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
        g.fillOval(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The "APK" of the published version: a small zip naming the version. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("stand-in package, versionNum " + versionNum + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
