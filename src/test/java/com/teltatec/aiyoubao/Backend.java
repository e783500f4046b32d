package com.teltatec.aiyoubao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import stubserver.MerchantApi;
import stubserver.PayApi;
import stubserver.PlayerApi;
import stubserver.StubServer;
import stubserver.WalletApi;

/**
 * Test rule: the backend stand-in (stubs/server) at ServerApi.SERVER_HOST, started once and reset
 * to its seeded data before each test, with the app's preferences cleared. It also waits for
 * replies while running the main looper, because okhttp answers on its own threads.
 */
public class Backend extends ExternalResource {
    /**
     * Upper bound for every waitFor, including the ones inside get, post and signIn.
     */
    private static final long TIMEOUT_MS = 15000;
    private StubServer server;

    @Override
    protected void before() {
        server = StubServer.start();
        // Restores the seeded data, so users, cards and SMS changed by an earlier test do not
        // carry over.
        server.reset();
        // true commits at once, so the cleared preferences are in place before the test's first
        // read.
        SPUtils.getInstance().clear(true);
    }

    public StubServer server() {
        return server;
    }

    public PlayerApi player() {
        return server.part(PlayerApi.class);
    }

    public WalletApi wallet() {
        return server.part(WalletApi.class);
    }

    public PayApi pay() {
        return server.part(PayApi.class);
    }

    /**
     * Makes a merchant API path answer HTTP 500, as a broken server does, until
     * restoreMerchantPaths; returns the requests it gets.
     */
    public List<StubServer.Req> breakMerchantPath(String path) {
        // Copy-on-write because the server's threads add requests while the test thread reads the
        // list.
        List<StubServer.Req> got = new CopyOnWriteArrayList<>();
        // Replaces the path's normal route. It stays broken until restoreMerchantPaths registers
        // the merchant routes again.
        server.route(merchantPath(path), req -> {
            got.add(req);
            return httpError();
        });
        return got;
    }

    /** The stand-in's route of a merchant API path. */
    public static String merchantPath(String path) {
        // Routes are keyed by path only: the scheme, host and port of the full URL are dropped.
        return URI.create(ServerApi.getBaseUrl(path)).getPath();
    }

    /** A reply with HTTP status 500, as a broken server gives. */
    public static StubServer.Reply httpError() {
        StubServer.Reply reply = StubServer.Reply.fail(500, "服务器异常");
        // Sets the HTTP status line too, not only the reply's failure code.
        reply.status = 500;
        return reply;
    }

    public void restoreMerchantPaths() {
        server.part(MerchantApi.class).register();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public void waitFor(BooleanSupplier condition) {
        // The deadline is checked only after the condition, so a condition that already holds
        // never times out.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Runs the main looper first, so callbacks the app posted from okhttp threads can
            // change what the condition reads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // Gives okhttp's threads time to answer between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** RequstOkHttp.Get, waited for; the reply body. */
    public String get(String url) {
        return await(callback -> RequstOkHttp.getInstance().Get(url, callback));
    }

    /** RequstOkHttp.Post, waited for; the reply body. */
    public String post(String url, String json) {
        return await(callback -> RequstOkHttp.getInstance().Post(json, url, callback));
    }

    /** Signs in the way LoginActivity does: login, then getKey, keeping the results in SPUtils. */
    public void signIn(String phone, String password) throws Exception {
        JSONObject login = new JSONObject(post(ServerApi.login,
                new JSONObject().put("phone", phone).put("password", password).toString()));
        // Success is the body's "code" field, not the HTTP status.
        if (login.getInt("code") != 200) throw new AssertionError(login.toString());
        // The true flag commits synchronously, so the next request already carries the token.
        SPUtils.getInstance().put("accessToken", login.getJSONObject("data").getString("accessToken"), true);
        JSONObject keys = new JSONObject(get(ServerApi.getKey)).getJSONObject("data");
        SPUtils.getInstance().put("publicKey", keys.getString("publicKey"), true);
        SPUtils.getInstance().put("privateKey", keys.getString("privateKey"), true);
    }

    private interface Send {
        void send(Callback callback);
    }

    private String await(Send send) {
        // Set on an okhttp thread and read here. It holds either the body string or the
        // IOException, and stays null until one arrives.
        AtomicReference<Object> result = new AtomicReference<>();
        send.send(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result.set(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                result.set(response.body().string());
            }
        });
        waitFor(() -> result.get() != null);
        // A network failure fails the test instead of returning a body.
        if (result.get() instanceof IOException) throw new AssertionError(result.get());
        return (String) result.get();
    }

    /** Binds a seeded merchant's platform to the user, as a scanned bind code does. */
    public void bindPlatform(String phone, String merchantId) {
        // The platforms map is keyed by merchant id and holds that merchant's seeded token.
        String token = server.part(stubserver.MerchantApi.class).tokenFor(merchantId);
        player().user(phone).platforms.put(merchantId, token);
    }
}
