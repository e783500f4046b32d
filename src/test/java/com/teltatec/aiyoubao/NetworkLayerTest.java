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
import com.teltatec.aiyoubao.net.ErrorResponse;
import com.teltatec.aiyoubao.net.HttpClient;
import com.teltatec.aiyoubao.net.NetWorkCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.URI;

/** The rules the network layer rests on, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    @Rule
    public final Backend backend = new Backend();

    /** The callback of one HttpClient request. */
    private static class Answer implements NetWorkCallback {
        String tag;
        String response;
        ErrorResponse error;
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

        boolean done() {
            return tag != null;
        }
    }

    @Test
    public void requestCarriesStoredTokenAndEncryptedReplyOpensWithStoredKey() throws Exception {
        backend.player().user("13800000000").balance = new BigDecimal("12.34");
        backend.signIn("13800000000", "abcd1234");

        ParseUtils reply = new ParseUtils(backend.get(ServerApi.getBalance), true);

        assertTrue(reply.isSuccess());
        assertEquals("12.34", JSON.parseObject(reply.getData()).getString("balanceAmt"));
    }

    @Test
    public void encryptedReplyUnderAnotherKeyIsNoSuccess() throws Exception {
        backend.signIn("13800000000", "abcd1234");
        SPUtils.getInstance().put("privateKey", AppRSAUtil.getKeyPair().getPrivateKey(), true);

        ParseUtils reply = new ParseUtils(backend.get(ServerApi.getBalance), true);

        assertFalse(reply.isSuccess());
        assertNull(reply.getData());
        assertNull(reply.getMsg());
    }

    @Test
    public void plainEnvelopeGivesSuccessMessageAndData() throws Exception {
        ParseUtils refused = new ParseUtils(backend.post(ServerApi.login, "{\"phone\":\"13800000000\",\"password\":\"wrong123\"}"));
        ParseUtils accepted = new ParseUtils(backend.post(ServerApi.login, "{\"phone\":\"13800000000\",\"password\":\"abcd1234\"}"));

        assertFalse(refused.isSuccess());
        assertEquals("账号或密码错误", refused.getMsg());
        assertNull(refused.getData());
        assertTrue(accepted.isSuccess());
        assertEquals(32, JSON.parseObject(accepted.getData()).getString("accessToken").length());
    }

    @Test
    public void httpClientAnswersOnMainThreadTaggedWithItsUrl() throws Exception {
        backend.signIn("13800000000", "abcd1234");
        String url = ServerApi.platformList;
        Answer answer = new Answer();

        HttpClient.post(true, url, null, answer);
        backend.waitFor(answer::done);

        assertSame(url, answer.tag);
        assertTrue(answer.onMainThread);
        assertEquals(200, JSON.parseObject(answer.response).getIntValue("code"));
    }

    @Test
    public void httpClientNon2xxReplyReachesOnFailure() {
        String url = ServerApi.SERVER_HOST + "/p3/file/download?fileName=none.jpg&type=1";
        Answer answer = new Answer();

        HttpClient.get(url, null, answer);
        backend.waitFor(answer::done);

        assertSame(url, answer.tag);
        assertTrue(answer.onMainThread);
        assertNull(answer.response);
        assertEquals(404, answer.error.getCode());
    }

    @Test
    public void httpClientUnreachableHostReachesOnFailure() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String url = "http://" + URI.create(ServerApi.SERVER_HOST).getHost() + ":" + closedPort + "/p1/platform/list";
        Answer answer = new Answer();

        HttpClient.post(true, url, null, answer);
        backend.waitFor(answer::done);

        assertSame(url, answer.tag);
        assertTrue(answer.onMainThread);
        assertEquals(-1, answer.error.getCode());
        assertEquals(answer.error.getMsg(), answer.error.toString());
    }
}
