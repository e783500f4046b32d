/*
 * Opens the merchant console through the shared Console helper and checks that the merchant id and
 * that merchant's token from the backend reached shared preferences. It then waits for the
 * withdrawable-amount label, which shows that the console page has loaded.
 */
package com.teltatec.aiyoubao;

import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.util.SPUtils;
import com.teltatec.aiyoubao.ui.ActivityAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 发现: a bound platform opens the merchant console with its token and merchant id. */
@RunWith(RobolectricTestRunner.class)
public class PlatformsTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void platformOpensItsConsole() throws Exception {
        ActivityAccount account = Console.open(backend);
        assertEquals("M10001", SPUtils.getInstance().getString("merchantId"));
        // The token must be the one the backend keeps under M10001 in this user's platforms.
        assertEquals(backend.player().user("13800000000").platforms.get("M10001"),
                SPUtils.getInstance().getString("account_token"));
        Console.loaded(backend, account);
        backend.waitFor(() -> Ui.texts(account.getWindow().getDecorView()).contains("可提现金额"));
    }
}
