/*
 * Drives MainActivity and its settings screens under Robolectric. Rows are found by a view tag
 * equal to their title string, tapped with performClick and read back through their first
 * CompoundButton and their second text line, with the main looper idled after each tap. Checks go
 * both ways, against the repository's shared settings and against what the row shows; waitFor
 * idles and polls because the repository and the started DnsVpnService update on other threads.
 * setUp gives each test a fresh settings store, work registry and VPN shadow and points update
 * checks at a local HTTP server serving the temporary folder.
 */
package app.miverio.maxablock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.miverio.maxablock.ui.MainActivity;
import app.miverio.maxablock.vpn.DnsVpnService;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.BlocklistSource;
import unnamed.MainUiState;
import unnamed.OwnerHolder;
import unnamed.PreferenceStoreStandInKt;
import unnamed.RuleSet;
import unnamed.SettingsState;
import unnamed.StubHttpServer;
import unnamed.Theme;
import unnamed.TunDevice;
import unnamed.Upstream;
import unnamed.WorkManager;

/** The main screen and the settings screen, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TunDevice.BuilderShadow.class, TunDevice.OsShadow.class})
public class MainScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MaxaBlockApp app;
    private StubHttpServer http;
    private File updateInfo;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The settings delegate, the works and the VPN shadow outlive a single test, so they are
        // reset before use.
        PreferenceStoreStandInKt.getSettingsStoreDelegate().setInstance(null);
        WorkManager.reset();
        ShadowVpnService.reset();
        app = (MaxaBlockApp) RuntimeEnvironment.getApplication();
        updateInfo = tmp.newFile("update.json");
        // Starts at 1.3, the version the About row shows, so the check run on opening finds
        // nothing newer.
        Files.writeString(updateInfo.toPath(), "{\"version\":\"1.3\"}");
        // The server serves the temporary root, which makes update.json and the lists folder made
        // later reachable by path.
        http = new StubHttpServer(tmp.getRoot()).start();
        System.setProperty("maxablock.update.url", "http://127.0.0.1:" + http.getPort() + "/update.json");
    }

    @After
    public void tearDown() {
        http.stop();
        System.setProperty("maxablock.update.url", "http://127.0.0.1:9/update.json");
        // The main test points the lists URL at this server too, so it is put back here.
        System.setProperty("maxablock.lists.url", "http://127.0.0.1:9/lists/");
    }

    @Test
    public void mainScreenRowsDoWhatTheyName() throws Exception {
        open();
        // The check run on opening is done before the row's own check is tried below.
        waitFor(() -> app.getSharedPreferences("ui", 0).getLong("last_open_check", 0) > 0);
        for (int id : new int[] {R.string.status_off, R.string.cat_ads, R.string.cat_trackers,
                R.string.cat_malware, R.string.cat_phishing, R.string.lists_update_now, R.string.allowed_sites,
                R.string.custom_blocked, R.string.excluded_apps, R.string.language, R.string.theme,
                R.string.autostart, R.string.battery, R.string.upstream, R.string.nxdomain, R.string.check_update,
                R.string.about}) {
            // Every row is present, tagged with its title.
            assertNotNull(str(id), find(str(id)));
        }
        // No lists have been updated yet, and the default network has no private DNS, so no
        // warning row appears.
        assertEquals(str(R.string.lists_never_updated), summary(str(R.string.lists_update_now)));
        assertNull(find(str(R.string.private_dns_warning)));

        // Switch rows: the stored setting and the row's switch follow the tap.
        tap(str(R.string.cat_ads));
        // Ads starts enabled, so one tap turns it off; trackers stays on, which the blocking of
        // tracker.example below relies on.
        waitFor(() -> !stored().enabledSources.contains(BlocklistSource.ADS) && !checked(str(R.string.cat_ads)));
        assertTrue(stored().enabledSources.contains(BlocklistSource.TRACKERS));
        assertTrue(checked(str(R.string.cat_trackers)));
        tap(str(R.string.nxdomain));
        // nxdomain starts off and autostart starts on, so each tap flips it to the other value.
        waitFor(() -> stored().nxdomain && checked(str(R.string.nxdomain)));
        tap(str(R.string.autostart));
        waitFor(() -> !stored().autostart && !checked(str(R.string.autostart)));

        // Choices: stored and shown.
        tap(str(R.string.upstream));
        // Item 1 of the upstream dialog is Quad9, and the row's summary then shows its name.
        shadowOf(latestDialog()).clickOnItem(1);
        waitFor(() -> stored().upstream == Upstream.QUAD9
                && str(R.string.upstream_quad9).equals(summary(str(R.string.upstream))));
        tap(str(R.string.theme));
        // Item 2 of the theme dialog is dark.
        shadowOf(latestDialog()).clickOnItem(2);
        waitFor(() -> stored().theme == Theme.DARK && str(R.string.theme_dark).equals(summary(str(R.string.theme))));
        // The app theme follows the night mode that the choice sets.
        assertTrue(lightTheme(activity.getTheme()));
        RuntimeEnvironment.setQualifiers("+night");
        Resources.Theme night = app.getResources().newTheme();
        night.applyStyle(app.getApplicationInfo().theme, true);
        assertFalse(lightTheme(night));
        // Back to day mode so the rest of the walk is unaffected.
        RuntimeEnvironment.setQualifiers("+notnight");

        // The protection switch starts the service, which then runs the filter.
        ShadowVpnService.setPrepareResult(null);
        tap(str(R.string.status_off));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DnsVpnService.class.getName(), start.getComponent().getClassName());
        assertNull(start.getAction());
        // Robolectric only records the start, so the test builds the service from that intent and
        // delivers the command itself.
        ServiceController<DnsVpnService> service = Robolectric.buildService(DnsVpnService.class, start).create().startCommand(0, 1);
        DnsVpnService vpn = service.get();
        waitFor(() -> vpn.tunnel != null && find(str(R.string.status_protected)) != null && checked(str(R.string.status_protected)));
        assertTrue(blocks(vpn, "tracker.example"));
        assertNotNull(find(str(R.string.recent_none)));

        // A blocked query shows in the counts and the recent domains.
        TunDevice.input().write(dnsQuery("tracker.example"));
        // Both counts are 1 after the single blocked query.
        String counts = app.getString(R.string.main_blocked_counts, 1, 1);
        waitFor(() -> counts.equals(summary(str(R.string.status_protected))) && find("tracker.example") != null);
        assertNull(find(str(R.string.recent_none)));

        // An allowed site is stored and let through; removing it blocks it again.
        tap(str(R.string.allowed_sites));
        tap(str(R.string.add_domain));
        AlertDialog add = latestDialog();
        // The domain is typed with capitals; the stored and listed form is lower case.
        find(add.getWindow().getDecorView(), EditText.class).setText("Tracker.Example");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The allow entry takes effect in the running filter and shows in the list without a
        // restart.
        waitFor(() -> stored().allowedSites.contains("tracker.example") && !blocks(vpn, "tracker.example")
                && find("tracker.example") != null);
        // Tapping the domain's row removes it.
        tap("tracker.example");
        waitFor(() -> stored().allowedSites.isEmpty() && blocks(vpn, "tracker.example") && find("tracker.example") == null);
        tap(str(R.string.back));

        // Update lists now: the row shows the time, and the running filter uses the new list.
        File lists = tmp.newFolder("lists");
        // Served at /lists/trackers.txt because the server serves the temporary root.
        Files.writeString(new File(lists, "trackers.txt").toPath(), "0.0.0.0 fresh.example\n");
        System.setProperty("maxablock.lists.url", "http://127.0.0.1:" + http.getPort() + "/lists/");
        assertFalse(blocks(vpn, "fresh.example"));
        tap(str(R.string.lists_update_now));
        // Update now reloads the running filter and replaces the never-updated summary, though
        // only trackers is served.
        waitFor(() -> blocks(vpn, "fresh.example")
                && !str(R.string.lists_never_updated).equals(summary(str(R.string.lists_update_now))));

        // Excluded apps lists the installed apps, each with a switch.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // The installed package appears in the excluded apps list as a row tagged with its package
        // name.
        shadowOf(app.getPackageManager()).installPackage(other);
        tap(str(R.string.excluded_apps));
        tap("com.example.other");
        waitFor(() -> stored().excludedApps.contains("com.example.other") && checked("com.example.other"));
        tap(str(R.string.back));

        // About shows the version; battery asks the system to stop optimising this app.
        tap(str(R.string.about));
        // The About screen shows the version on the row titled with the app name.
        assertEquals(app.getString(R.string.version, "1.3"), summary(str(R.string.app_name)));
        tap(str(R.string.back));
        tap(str(R.string.battery));
        Intent battery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        // The battery row asks the system settings for this package by its package: URI.
        assertEquals("package:" + app.getPackageName(), battery.getDataString());

        // Check for update, with a newer version on the update server.
        Files.writeString(updateInfo.toPath(), "{\"version\":\"1.4\",\"url\":null}");
        tap(str(R.string.check_update));
        String newer = app.getString(R.string.update_available_title, "1.4");
        waitFor(() -> newer.equals(summary(str(R.string.check_update))));

        // A screen being opened when a domain is blocked shows it once attached.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).create();
        OwnerHolder model = (OwnerHolder) again.get().viewModel.getValue();
        TunDevice.input().write(dnsQuery("fresh.example"));
        // Two blocked queries in total, tracker.example and fresh.example, and both in the recent
        // list.
        waitFor(() -> ((MainUiState) model.getUiState().getValue()).blockedTotal == 2
                && ((MainUiState) model.getUiState().getValue()).recent.size() == 2);
        // From here find searches this activity's views.
        activity = again.start().resume().visible().get();
        assertNotNull(find("fresh.example"));

        // Turning the switch off stores protection off, so no boot brings it back, and sends the STOP action.
        assertTrue(protectionStored());
        tap(str(R.string.status_protected));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("app.miverio.maxablock.action.STOP", stop.getAction());
        // Delivers STOP to the same service instance the test started.
        service.withIntent(stop).startCommand(0, 2);
        waitFor(() -> vpn.tunnel == null && find(str(R.string.status_off)) != null && !checked(str(R.string.status_off))
                && !protectionStored());
    }

    @Test
    public void protectionAsksForConsentFirst() {
        open();
        find(find(str(R.string.status_off)), CompoundButton.class).performClick();
        idle();
        ShadowActivity shadow = shadowOf(activity);
        Intent consent = shadow.getNextStartedActivityForResult().intent;
        // While consent is pending no service is started.
        assertNull(shadowOf(app).getNextStartedService());
        shadow.receiveResult(consent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        // The switch shows the state, not the refused tap.
        assertFalse(checked(str(R.string.status_off)));

        tap(str(R.string.status_off));
        // A row tap asks for consent again, since the earlier refusal was not stored.
        consent = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(consent, Activity.RESULT_OK, null);
        // After RESULT_OK the service start is recorded without another idle, with no action on
        // the intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DnsVpnService.class.getName(), start.getComponent().getClassName());
        assertNull(start.getAction());
    }

    @Test
    public void privateDnsWarningFollowsOtherNetworks() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Network wifi = ShadowNetwork.newInstance(77);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        LinkProperties lp = new LinkProperties();
        // A private DNS server name on the Wi-Fi network's link properties is what brings the
        // warning up.
        lp.setPrivateDnsServerName("dns.example");
        shadowOf(cm).addNetwork(wifi, null);
        shadowOf(cm).setNetworkCapabilities(wifi, caps);
        shadowOf(cm).setLinkProperties(wifi, lp);
        open();
        waitFor(() -> find(str(R.string.private_dns_warning)) != null);

        // The VPN's own network does not count.
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // Once the same network only reports the VPN transport, the warning goes away.
        shadowOf(cm).setNetworkCapabilities(wifi, vpn);
        waitFor(() -> find(str(R.string.private_dns_warning)) == null);
    }

    /** An IPv4/UDP packet with a DNS query for [name], from the device to the tunnel's DNS address. */
    private static byte[] dnsQuery(String name) {
        // The fixed id 0x1234 asks with recursion desired and one question; only the bytes up to
        // position are copied into the packet.
        ByteBuffer dns = ByteBuffer.allocate(512).put(new byte[] {0x12, 0x34, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        for (String label : name.split("\\.")) dns.put((byte) label.length()).put(label.getBytes());
        dns.put(new byte[] {0, 0, 1, 0, 1});
        int length = 28 + dns.position();
        // Unlike DnsFilteringTest's query, flags and id are 0 here (no don't-fragment), the source
        // port is always 40000, and the checksums are left 0.
        return ByteBuffer.allocate(length).put((byte) 0x45).put((byte) 0).putShort((short) length).putInt(0)
                .put((byte) 64).put((byte) 17).putShort((short) 0).put(new byte[] {10, 111, (byte) 222, 1})
                .put(DnsVpnService.DNS_VPN_ADDRESS).putShort((short) 40000).putShort((short) 53)
                .putShort((short) (length - 20)).putShort((short) 0).put(dns.array(), 0, dns.position()).array();
    }

    private void open() {
        // setup takes the activity through create, start, resume and visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private String str(int id) {
        return app.getString(id);
    }

    private boolean protectionStored() {
        try {
            // Blocks this thread on the suspend read of the stored protection flag.
            return (Boolean) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (s, c) -> app.getRepository().isProtectionEnabled(c));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean lightTheme(Resources.Theme theme) {
        TypedValue value = new TypedValue();
        // The attribute has to resolve; a non-zero value means a light theme.
        assertTrue(theme.resolveAttribute(android.R.attr.isLightTheme, value, true));
        return value.data != 0;
    }

    private SettingsState stored() {
        return (SettingsState) app.getRepository().getSettingsShared().getValue();
    }

    private static boolean blocks(DnsVpnService vpn, String domain) {
        try {
            // Calls the service's private check with its current rule set, so the answer follows
            // reloads and allowlist changes.
            Method m = DnsVpnService.class.getDeclaredMethod("shouldBlockDomain", RuleSet.class, String.class);
            m.setAccessible(true);
            return (Boolean) m.invoke(vpn, vpn.ruleSet, domain);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private View find(String title) {
        // Rows carry their title as view tag, so a title finds its row.
        return activity.getWindow().getDecorView().findViewWithTag(title);
    }

    private void tap(String title) {
        View row = find(title);
        assertNotNull(title, row);
        row.performClick();
        // Idles after the click so the work it posts on the main thread has run.
        idle();
    }

    private boolean checked(String title) {
        View row = find(title);
        assertNotNull(title, row);
        // The first CompoundButton found depth-first in the row.
        return find(row, CompoundButton.class).isChecked();
    }

    private String summary(String title) {
        View row = find(title);
        if (row == null) return null;
        // The row's first child holds its title and, when present, its summary as the second line.
        LinearLayout texts = (LinearLayout) ((ViewGroup) row).getChildAt(0);
        // null when the row has no summary line.
        return texts.getChildCount() < 2 ? null : ((TextView) texts.getChildAt(1)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        // The most recent dialog must exist and still be showing.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    // Depth-first, the view itself first, then each child in order.
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs every task waiting on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls for up to twenty seconds, idling each round so main-thread work posted from
        // background threads runs.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertFalse("timed out", System.currentTimeMillis() > end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
