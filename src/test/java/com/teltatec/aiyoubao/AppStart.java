package com.teltatec.aiyoubao;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.teltatec.aiyoubao.ui.ActivityStart;
import com.teltatec.aiyoubao.ui.LoginActivity;
import com.teltatec.aiyoubao.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command of the README (not a test; surefire runs it only when asked with
 * -Dtest=AppStart): starts the backend stand-in, opens ActivityStart from the launcher with its
 * permissions granted, follows it to the login screen, signs in there as the stand-in's user
 * (-Dphone, -Dpassword) and follows on to the main screen, printing each screen's visible texts
 * and saving a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void start() throws Exception {
        // Granted before the launch, so ActivityStart already holds these permissions when it
        // first checks them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityStart start = Ui.launch(ActivityStart.class);
        show(start, "1");
        // Idles 1.6 s of looper time before following, which expects the login screen to have been
        // started by then.
        Ui.idleFor(1600);
        LoginActivity login = Ui.follow(start, LoginActivity.class);
        show(login, "2");
        Ui.type(login, R.id.edit_phone, System.getProperty("phone", "13800000000"));
        Ui.type(login, R.id.edit_pwd, System.getProperty("password", "abcd1234"));
        Ui.click(login, R.id.txt_login_bt);
        // A refused sign-in only shows a toast and never finishes, so waiting on finishing alone
        // would time out after 15 s.
        backend.waitFor(() -> login.isFinishing() || Ui.lastToast() != null);
        if (!login.isFinishing()) {
            System.out.println("login refused: " + Ui.lastToast());
            return;
        }
        MainActivity main = Ui.follow(login, MainActivity.class);
        // SPUtils gives an empty string for an unset key, so this waits until the main screen has
        // stored "wodeyue".
        backend.waitFor(() -> !com.blankj.utilcode.util.SPUtils.getInstance().getString("wodeyue").isEmpty());
        Ui.idleFor(1000);
        show(main, "3");
    }

    private static void show(Activity activity, String step) throws Exception {
        // Lets pending layout run first, so the decor view has its real size.
        Ui.idleFor(100);
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + Ui.texts(decor));
        // Bitmap.createBitmap throws on a zero width or height, so this needs a laid-out window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Writes under target/, which must exist. The step number makes the files sort in screen
        // order, e.g. start-2-LoginActivity.png.
        File png = new File("target", "start-" + step + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }
}
