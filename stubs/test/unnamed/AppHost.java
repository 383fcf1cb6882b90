/*
 * The host's part of the README's start command: Robolectric stands in for Android. With the
 * stand-in servers up (lists and update info from stubs/test/data, a resolver with a small zone)
 * and the settings pointing at them, Android creates MaxaBlockApp, then the launcher activity
 * MainActivity, and the rows on its screen are printed as text.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.miverio.maxablock.ui.MainActivity;

import java.io.File;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @BeforeClass
    public static void startServers() {
        StubHttpServer http = new StubHttpServer(new File("stubs/test/data")).start();
        StubDnsServer dns = new StubDnsServer(Map.of("example.com", "93.184.216.34")).start();
        System.setProperty("maxablock.lists.url", "http://127.0.0.1:" + http.getPort() + "/lists/");
        System.setProperty("maxablock.update.url", "http://127.0.0.1:" + http.getPort() + "/update.json");
        System.setProperty("maxablock.upstream", "127.0.0.1");
        System.setProperty("maxablock.upstream.port", String.valueOf(dns.getPort()));
    }

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL) {
            StringBuilder row = new StringBuilder();
            collect(view, row);
            System.out.println("  " + row.toString().trim());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
    }

    private static void collect(View view, StringBuilder row) {
        if (view instanceof CompoundButton) {
            row.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
        } else if (view instanceof TextView) {
            row.append(row.length() == 0 ? "" : " — ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), row);
        }
    }
}
