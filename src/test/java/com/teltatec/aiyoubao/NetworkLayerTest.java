/*
 * Checks the client's network layer against Backend's server: the stored token sent with requests,
 * encrypted replies opened with the key in SPUtils, the reply envelope read by ParseUtils,
 * HttpClient callbacks on success, HTTP error and connection failure, form bodies with the
 * Authorization query, the thread pools, and RSA decryption of several blocks. Raw calls go
 * through backend.get and backend.post and their text is handed to ParseUtils, where the flag true
 * makes it open the reply with the stored key, as the second test shows by replacing that key.
 * HttpClient tests pass an Answer and poll its done() through backend.waitFor, since callbacks
 * come back asynchronously.
 */
package com.teltatec.aiyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.teltatec.aiyoubao.bean.ParseUtils;
import com.teltatec.aiyoubao.m.AppRSAUtil;
import com.teltatec.aiyoubao.m.RSAKeyPair;
import com.teltatec.aiyoubao.net.ErrorResponse;
import com.teltatec.aiyoubao.net.HttpClient;
import com.teltatec.aiyoubao.net.HttpParams;
import com.teltatec.aiyoubao.net.NetWorkCallback;
import com.teltatec.aiyoubao.net.OkHttp3Client;
import com.teltatec.aiyoubao.net.ThreadPoolUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import okhttp3.MultipartBody;

/** The rules the network layer rests on, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    @Rule
    public final Backend backend = new Backend();

    /** The callback of one HttpClient request. */
    private static class Answer implements NetWorkCallback {
        /**
         * Set by either callback, so a non-null tag is what marks the request as answered.
         */
        String tag;
        String response;
        ErrorResponse error;
        /**
         * Whether the callback ran on the main looper, the thread HttpClient must answer on.
         */
        boolean onMainThread;

        @Override
        public void onSuccess(String tag, String response) {
            this.tag = tag;
            this.response = response;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure(String tag, ErrorResponse e) {
            this.tag = tag;
            this.error = e;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * Counts as done only once a callback has stored a non-null tag; a callback carrying a
         * null tag would never end the wait.
         */
        boolean done() {
            return tag != null;
        }
    }

    @Test
    public void requestCarriesStoredTokenAndEncryptedReplyOpensWithStoredKey() throws Exception {
        // The balance is seeded on the server's user before signing in, and must come back as the
        // string "12.34" in the decrypted data.
        backend.player().user("13800000000").balance = new BigDecimal("12.34");
        backend.signIn("13800000000", "abcd1234");

        // true makes ParseUtils open the reply with the private key stored at sign-in.
        ParseUtils reply = new ParseUtils(backend.get(ServerApi.getBalance), true);

        assertTrue(reply.isSuccess());
        assertEquals("12.34", JSON.parseObject(reply.getData()).getString("balanceAmt"));
    }

    @Test
    public void encryptedReplyUnderAnotherKeyIsNoSuccess() throws Exception {
        backend.signIn("13800000000", "abcd1234");
        // Overwrites the stored key with a freshly generated one, so the reply was encrypted under
        // a different key.
        SPUtils.getInstance().put("privateKey", AppRSAUtil.getKeyPair().getPrivateKey(), true);

        ParseUtils reply = new ParseUtils(backend.get(ServerApi.getBalance), true);

        // A reply that cannot be opened yields no success, with both data and message null rather
        // than an exception.
        assertFalse(reply.isSuccess());
        assertNull(reply.getData());
        assertNull(reply.getMsg());
    }

    @Test
    public void plainEnvelopeGivesSuccessMessageAndData() throws Exception {
        // Plain, unencrypted login posts: a wrong password first, then the right one, each parsed
        // without the decrypt flag.
        ParseUtils refused = new ParseUtils(backend.post(ServerApi.login, "{\"phone\":\"13800000000\",\"password\":\"wrong123\"}"));
        ParseUtils accepted = new ParseUtils(backend.post(ServerApi.login, "{\"phone\":\"13800000000\",\"password\":\"abcd1234\"}"));

        assertFalse(refused.isSuccess());
        assertEquals("账号或密码错误", refused.getMsg());
        assertNull(refused.getData());
        assertTrue(accepted.isSuccess());
        // The accepted reply carries a 32-character access token in its data.
        assertEquals(32, JSON.parseObject(accepted.getData()).getString("accessToken").length());
    }

    @Test
    public void httpClientAnswersOnMainThreadTaggedWithItsUrl() throws Exception {
        backend.signIn("13800000000", "abcd1234");
        String url = ServerApi.platformList;
        Answer answer = new Answer();

        // platformList is answered successfully for a signed-in user, so onSuccess is expected.
        HttpClient.post(true, url, null, answer);
        backend.waitFor(answer::done);

        // The tag must be the very String instance passed as the URL, not just an equal one.
        assertSame(url, answer.tag);
        assertTrue(answer.onMainThread);
        assertEquals(200, JSON.parseObject(answer.response).getIntValue("code"));
    }

    @Test
    public void httpClientNon2xxReplyReachesOnFailure() {
        // A download of a file the server does not have, answered with HTTP 404.
        String url = ServerApi.SERVER_HOST + "/p3/file/download?fileName=none.jpg&type=1";
        Answer answer = new Answer();

        HttpClient.get(url, null, answer);
        backend.waitFor(answer::done);

        assertSame(url, answer.tag);
        assertTrue(answer.onMainThread);
        assertNull(answer.response);
        // A non-2xx status reaches onFailure with that status as the error code, and onSuccess is
        // never called.
        assertEquals(404, answer.error.getCode());
    }

    @Test
    public void httpClientUnreachableHostReachesOnFailure() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket leaves that port with no
        // listener, so the request below fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String url = "http://" + URI.create(ServerApi.SERVER_HOST).getHost() + ":" + closedPort + "/p1/platform/list";
        Answer answer = new Answer();

        HttpClient.post(true, url, null, answer);
        backend.waitFor(answer::done);

        assertSame(url, answer.tag);
        assertTrue(answer.onMainThread);
        // A connection failure has code -1, and its toString() gives the same text as getMsg().
        assertEquals(-1, answer.error.getCode());
        assertEquals(answer.error.getMsg(), answer.error.toString());
    }

    @Test
    public void formRequestSendsItsParametersAndTokenJoinsExistingQuery() {
        HttpParams params = new HttpParams();
        params.put("orderNo", "A1");
        // REQUEST_FORM makes createRequest build a multipart body instead of JSON.
        params.setRequestType(OkHttp3Client.REQUEST_FORM);
        // token is a static field on OkHttp3Client; setting it gives addExtQuery a value to
        // append.
        OkHttp3Client.token = "OAuth abc";

        MultipartBody body = (MultipartBody) OkHttp3Client.createRequest(ServerApi.SERVER_HOST + "/x", params).body();

        assertEquals(1, body.size());
        // One parameter gives exactly one form-data part named after its key.
        assertEquals("form-data; name=\"orderNo\"", body.part(0).headers().get("Content-Disposition"));
        // The URL already has a query, so the token joins with "&" instead of "?", and its value
        // is appended as it stands, space included.
        assertEquals("http://h/p?a=1&Authorization=OAuth abc", OkHttp3Client.addExtQuery("http://h/p?a=1"));
    }

    @Test
    public void threadPoolsBuildOnAnyProcessorCountAndMessagePoolRunsTasksSideBySide() throws Exception {
        // The barrier trips only when two tasks wait on it at once, so the message pool's tasks
        // count down only if it runs both in parallel.
        CyclicBarrier together = new CyclicBarrier(2);
        CountDownLatch done = new CountDownLatch(2);
        // On a barrier timeout the exception is swallowed and that task never counts down.
        Runnable meet = () -> {
            try {
                together.await(5, TimeUnit.SECONDS);
                done.countDown();
            } catch (Exception ignored) {
            }
        };

        // One count from the long pool; the second can come only from a message-pool task that got
        // past the barrier.
        ThreadPoolUtil.getLongPool().execute(done::countDown);
        ThreadPoolUtil.getMsgPoll().execute(meet);
        ThreadPoolUtil.getMsgPoll().execute(meet);

        // With the message pool running one task at a time, the first meet would wait its full 5 s
        // and time out, leaving the latch at 1 past this 4 s limit, so the assert fails.
        assertTrue(done.await(4, TimeUnit.SECONDS));
    }

    @Test
    public void decryptOpensCiphertextOfSeveralBlocksUnderA1024BitKey() throws Exception {
        // 200 one-byte characters: too many for one RSA block, which under a 1024-bit key with
        // PKCS#1 padding holds at most 117 bytes.
        String text = new String(new char[200]).replace('\0', 'x');
        RSAKeyPair pair = AppRSAUtil.getKeyPair();
        Cipher rsa = Cipher.getInstance(AppRSAUtil.ECB_PKCS1_PADDING);
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(java.util.Base64.getDecoder().decode(pair.getPublicKey()))));
        // Each 100-byte half is encrypted on its own; with a 1024-bit key each gives a 128-byte
        // block.
        byte[] first = rsa.doFinal(text.substring(0, 100).getBytes(StandardCharsets.UTF_8));
        byte[] second = rsa.doFinal(text.substring(100).getBytes(StandardCharsets.UTF_8));
        // Joins both blocks into one ciphertext, 256 bytes under a 1024-bit key, which
        // privateDecrypt must cut back into blocks and decrypt in order.
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);

        // The decrypted halves must be rejoined into the original 200 characters.
        assertEquals(text, AppRSAUtil.privateDecrypt(java.util.Base64.getEncoder().encodeToString(both), pair.getPrivateKey()));
    }
}
