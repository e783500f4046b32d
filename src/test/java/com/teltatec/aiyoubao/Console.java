package com.teltatec.aiyoubao;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.teltatec.aiyoubao.ui.ActivityAccount;
import com.teltatec.aiyoubao.ui.ActivityFind;
import com.teltatec.aiyoubao.ui.MainActivity;

/**
 * Test helper: the way a user reaches the merchant console: the mine tab, 发现 (ActivityFind),
 * then the bound platform (ActivityAccount).
 */
public class Console {
    private Console() {
    }

    /** Signs in the seed user with merchant M10001's platform bound, and opens its console. */
    public static ActivityAccount open(Backend backend) throws Exception {
        backend.signIn("13800000000", "abcd1234");
        // Bound before the app starts so the platform is already in the list the 发现 screen shows.
        backend.bindPlatform("13800000000", "M10001");
        MainActivity main = Ui.launch(MainActivity.class);
        Ui.click(main, R.id.line_wode);
        Ui.click(main, R.id.rela_find);
        ActivityFind find = Ui.follow(main, ActivityFind.class);
        RecyclerView list = find.findViewById(R.id.recycler_view);
        // Rows arrive only after the platform list reply is bound; before that getChildAt(0)
        // returns null and the click would throw.
        backend.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        return Ui.follow(find, ActivityAccount.class);
    }

    /** Waits until the console has loaded its permissions and shows its first page. */
    public static void loaded(Backend backend, Activity account) {
        backend.waitFor(() -> account.findViewById(R.id.account_fragment) != null
                && ((android.view.ViewGroup) account.findViewById(R.id.account_fragment)).getChildCount() > 0);
    }
}
