/*
 * Drives the app's first screens under Robolectric: the start screen with and without a prior
 * sign-in, then password and SMS sign-in on the login screen. Tests that need a signed-in start
 * call backend.signIn before launching, and every wait for an asynchronous reply goes through
 * backend.waitFor on a condition.
 */
package com.teltatec.aiyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.teltatec.aiyoubao.ui.ActivityStart;
import com.teltatec.aiyoubao.ui.LoginActivity;
import com.teltatec.aiyoubao.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start from the launcher, and signing in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public final Backend backend = new Backend();

    @Before
    public void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before each test so the launch is not stopped by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void startWithoutTokenReachesLogin() {
        ActivityStart start = Ui.launch(ActivityStart.class);
        Ui.click(start, R.id.txt_ent);
        // Lets 1600 ms of scheduled work run, so the start screen has moved on before Ui.follow
        // looks for the next screen.
        Ui.idleFor(1600);
        LoginActivity login = Ui.follow(start, LoginActivity.class);
        // Ui.follow has taken the login start, so nothing further may be queued: the start screen
        // opens exactly one screen and finishes itself.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertTrue(start.isFinishing());
        assertTrue(Ui.texts(login.getWindow().getDecorView()).contains("短信验证码登录"));
    }

    @Test
    public void startWithTokenReachesMainWithWalletAndMineTabs() throws Exception {
        backend.signIn("13800000000", "abcd1234");
        ActivityStart start = Ui.launch(ActivityStart.class);
        Ui.idleFor(1600);
        MainActivity main = Ui.follow(start, MainActivity.class);
        backend.waitFor(() -> "1000.00".equals(Ui.text(main, R.id.txt_yu_e)));
        Ui.click(main, R.id.line_wode);
        // On the mine tab the phone number is shown masked, beginning "138****", and the wallet
        // balance from the first tab is no longer shown.
        backend.waitFor(() -> Ui.text(main, R.id.txt_uname).startsWith("138****"));
        assertTrue(main.findViewById(R.id.txt_yu_e).isShown() == false);
    }

    @Test
    public void passwordLoginShowsTheBackendsMessageThenSignsIn() {
        LoginActivity login = Ui.launch(LoginActivity.class);
        Ui.type(login, R.id.edit_phone, "13800000000");
        Ui.type(login, R.id.edit_pwd, "abcd9999");
        Ui.click(login, R.id.txt_login_bt);
        // A wrong password shows the backend's own message as a toast and leaves the login screen
        // open for a retry.
        backend.waitFor(() -> "账号或密码错误".equals(Ui.lastToast()));

        Ui.type(login, R.id.edit_pwd, "abcd1234");
        Ui.click(login, R.id.txt_login_bt);
        backend.waitFor(login::isFinishing);
        Ui.follow(login, MainActivity.class);
        // After signing in, the key the server encrypts with is stored under "privateKey" in
        // SPUtils, where encrypted replies are opened.
        assertEquals(backend.server().crypto.privateKey, com.blankj.utilcode.util.SPUtils.getInstance().getString("privateKey"));
    }

    @Test
    public void smsLoginWithPictureCodeAndSmsCode() {
        LoginActivity login = Ui.launch(LoginActivity.class);
        Ui.click(login, R.id.txt_dx);
        // Switching to SMS login fetches a picture code; the test reads the one the backend issued
        // and types it back.
        backend.waitFor(() -> backend.player().latestCaptcha() != null);
        Ui.type(login, R.id.edit_phone, "13800000000");
        Ui.type(login, R.id.edit_tpyzm, backend.player().latestCaptcha());
        Ui.click(login, R.id.txt_send);
        backend.waitFor(() -> backend.player().lastSms("13800000000") != null);
        Ui.type(login, R.id.edit_dxyzm, backend.player().lastSms("13800000000"));
        Ui.click(login, R.id.txt_login_bt);
        backend.waitFor(login::isFinishing);
        Ui.follow(login, MainActivity.class);
    }
}
