/*
 * The two periodic works MaxaBlockApp registers at start, "lists" (ListUpdateWorker and
 * ListUpdateJob) and "app-update" (UpdateCheckWorker), run through the WorkManager stand-in
 * against the stand-in HTTP server on 127.0.0.1.
 */
package app.miverio.maxablock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import app.miverio.maxablock.data.ListUpdateWorker;
import app.miverio.maxablock.data.UpdateCheckWorker;
import app.miverio.maxablock.vpn.DnsVpnService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.BlocklistSource;
import unnamed.Failure;
import unnamed.PendingCheck;
import unnamed.PreferenceStoreStandInKt;
import unnamed.RetryResult;
import unnamed.RuleSet;
import unnamed.SettingsState;
import unnamed.StubHttpServer;
import unnamed.Success;
import unnamed.TunDevice;
import unnamed.WorkManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TunDevice.BuilderShadow.class, TunDevice.OsShadow.class})
public class BackgroundWorkTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private MaxaBlockApp app;
    private File served;
    private StubHttpServer server;

    @Before
    public void setUp() throws Exception {
        app = (MaxaBlockApp) RuntimeEnvironment.getApplication();
        // StartupSync of this app start tries every source at the closed default address; let it
        // finish before the addresses point at the server, so only the works reach it.
        waitFor(() -> ShadowLog.getLogsForTag("StartupSync").size() >= BlocklistSource.entries.size());
        // The server serves this folder, so a file at lists/ads.txt answers the request for
        // /lists/ads.txt under the URLs set below.
        served = temp.newFolder("served");
        new File(served, "lists").mkdirs();
        server = new StubHttpServer(served).start();
        System.setProperty("maxablock.lists.url", "http://127.0.0.1:" + server.getPort() + "/lists/");
        System.setProperty("maxablock.update.url", "http://127.0.0.1:" + server.getPort() + "/update.json");
    }

    @After
    public void tearDown() {
        // updateWorkStoresANewerVersionAndNotifies already stopped the server, so in that test
        // stop is called a second time here.
        server.stop();
        // The next test's app gets a store of its own (the delegate is process-wide).
        PreferenceStoreStandInKt.getSettingsStoreDelegate().setInstance(null);
        System.setProperty("maxablock.lists.url", "http://127.0.0.1:9/lists/");
        System.setProperty("maxablock.update.url", "http://127.0.0.1:9/update.json");
    }

    @Test
    public void appStartRegistersBothWorks() {
        WorkManager works = WorkManager.getInstance(app);
        assertEquals(Set.of("lists", "app-update"), works.names());
        assertEquals(ListUpdateWorker.class.getName(), works.request("lists").workSpec.c);
        assertEquals(UpdateCheckWorker.class.getName(), works.request("app-update").workSpec.c);
        assertTrue(works.request("lists").workSpec.constraints.requiresConnectedNetwork);
        assertTrue(works.request("app-update").workSpec.constraints.requiresConnectedNetwork);
    }

    @Test
    public void listsWorkWritesListsAndRunningFilteringBlocksTheNewDomain() throws Exception {
        // Every source gets a one-line list named after its id so no source fails; the ads list is
        // then overwritten with the case under test.
        for (BlocklistSource source : BlocklistSource.entries) serve("lists/" + source.id + ".txt", source.id + ".example\n");
        // Mixes a comment, a hosts-style line with capitals and a trailing dot, a blank line and a
        // plain name; the ads.txt assertion below shows the stored form: lower case, dot removed,
        // comment and blank dropped, order kept.
        serve("lists/ads.txt", "# fresh list\n0.0.0.0 Fresh-Ads.Example.\n\nads.example.com\n");
        // A null prepare result means VPN consent is already given, so the start command goes
        // straight to building the tunnel.
        ShadowVpnService.setPrepareResult(null);
        DnsVpnService service = Robolectric.buildService(DnsVpnService.class, new Intent()).create().startCommand(0, 1).get();
        // fresh-ads.example must not be blocked yet, so the later block can only come from the
        // work's new list.
        waitFor(() -> service.tunnel != null && blocks(service.ruleSet, "ads.example.com"));
        assertFalse(blocks(service.ruleSet, "fresh-ads.example"));
        // Read before the run so the assertion after it can require exactly one increment.
        int counter = app.stateCounter.getValue();

        assertTrue(WorkManager.getInstance(app).runNow("lists") instanceof Success);

        File lists = new File(app.getFilesDir(), "lists");
        assertEquals("fresh-ads.example\nads.example.com\n", read(new File(lists, "ads.txt")));
        // A second source's file shows that the run writes sources other than ads.
        assertEquals("malware.example\n", read(new File(lists, "malware.txt")));
        assertTrue(listUpdateTime() > 0);
        assertEquals(counter + 1, (int) app.stateCounter.getValue());
        // This subdomain is in no list; its block shows that the running rule set matches names
        // under the new entry.
        waitFor(() -> blocks(service.ruleSet, "sub.fresh-ads.example"));
        // STOP makes the service drop its tunnel before the next test.
        service.onStartCommand(new Intent("app.miverio.maxablock.action.STOP"), 0, 2);
    }

    @Test
    public void failingSourceRetriesThreeTimes() throws Exception {
        serve("lists/ads.txt", "ads.example\n");
        WorkManager works = WorkManager.getInstance(app);
        assertTrue(works.runNow("lists") instanceof RetryResult);
        assertTrue(works.runNow("lists") instanceof RetryResult);
        assertTrue(works.runNow("lists") instanceof RetryResult);
        assertTrue(works.runNow("lists") instanceof Success);
        // The working source was stored on the first attempt already.
        assertEquals("ads.example\n", read(new File(app.getFilesDir(), "lists/ads.txt")));
        // The update time is set although most sources never succeeded.
        assertTrue(listUpdateTime() > 0);
    }

    @Test
    public void updateWorkStoresANewerVersionAndNotifies() throws Exception {
        WorkManager works = WorkManager.getInstance(app);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        serve("update.json", "{\"version\":\"1.3\",\"url\":\"http://127.0.0.1/a.apk\"}");
        assertTrue(works.runNow("app-update") instanceof Success);
        // A null tickState means no update is pending.
        assertNull(app.getRepository().tickState.getValue());
        assertEquals(0, shadowOf(notifications).size());

        serve("update.json", "{\"version\":\"1.4\",\"url\":\"http://127.0.0.1/b.apk\"}");
        assertTrue(works.runNow("app-update") instanceof Success);
        PendingCheck check = (PendingCheck) app.getRepository().tickState.getValue();
        assertEquals("1.4", check.version);
        assertEquals("http://127.0.0.1/b.apk", check.url);
        Notification posted = shadowOf(notifications).getNotification(2);
        assertEquals("updates", posted.getChannelId());
        assertTrue(shadowOf(posted).getContentTitle().toString().contains("1.4"));

        server.stop();
        // With the server stopped the request fails, and this work answers Failure, not Retry.
        assertTrue(works.runNow("app-update") instanceof Failure);
    }

    private long listUpdateTime() throws Exception {
        // The repository writes settings asynchronously, and the shared value may not yet be a
        // SettingsState, so the read waits for a stamped one.
        waitFor(() -> app.getRepository().getSettingsShared().getValue() instanceof SettingsState
                && ((SettingsState) app.getRepository().getSettingsShared().getValue()).listUpdateTimestamp > 0);
        return ((SettingsState) app.getRepository().getSettingsShared().getValue()).listUpdateTimestamp;
    }

    private void serve(String path, String text) throws Exception {
        // Overwrites the file, so a later call for the same path changes what the server returns.
        Files.write(new File(served, path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The service's rule check: no allowlist match and a match in some block list. */
    private static boolean blocks(RuleSet rules, String name) {
        // The allowlist is checked first, so a name found on both sides is not blocked.
        if (RuleSet.contains(rules.allowlist, name)) return false;
        for (Set<String> set : rules.blocklists) if (RuleSet.contains(set, name)) return true;
        return false;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to ten seconds, since the works and the service update their
        // state on other threads.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
