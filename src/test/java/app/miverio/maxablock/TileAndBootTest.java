/*
 * Drives ProtectionTileService and BootReceiver under Robolectric with the app's real repository.
 * Tile tests set statusFlow directly, call onStartListening or onClick, then read started services
 * or activities from the shadow application. Boot tests store the protection and autostart
 * preferences, send a broadcast, and wait for the receiver's asynchronous PendingResult before
 * checking what was started. VPN consent is set with ShadowVpnService.setPrepareResult: null
 * counts as granted, an Intent as consent still needed.
 */
package app.miverio.maxablock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import org.robolectric.RuntimeEnvironment;

import app.miverio.maxablock.ui.MainActivity;
import app.miverio.maxablock.vpn.BootReceiver;
import app.miverio.maxablock.vpn.DnsVpnService;
import app.miverio.maxablock.vpn.ProtectionTileService;

import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowTileService;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.BlockSettingsRepository;
import unnamed.PreferenceStoreStandInKt;
import unnamed.VpnState;
import unnamed.VpnStatus;

/** The quick-settings tile and the restart after boot or an app update. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TileAndBootTest.CollapsingTileShadow.class)
public class TileAndBootTest {

    /** The system's part of startActivityAndCollapse(PendingIntent): it sends the intent. */
    @Implements(TileService.class)
    public static class CollapsingTileShadow extends ShadowTileService {
        /**
         * Sends the PendingIntent, so the activity it targets shows up as started once the main
         * looper is idled.
         */
        @Implementation
        protected void startActivityAndCollapse(PendingIntent intent) throws Exception {
            intent.send();
        }
    }

    /**
     * The application Robolectric builds for each test, whose repository the tile and receiver
     * read.
     */
    private final MaxaBlockApp app = (MaxaBlockApp) RuntimeEnvironment.getApplication();
    private final BlockSettingsRepository repo = app.getRepository();

    @After
    public void tearDown() {
        // The next test's app must open its own preference store.
        PreferenceStoreStandInKt.getSettingsStoreDelegate().setInstance(null);
        ShadowVpnService.reset();
    }

    @Test
    public void tileShowsStatusAndTapTogglesProtection() throws Exception {
        // Consent granted, so a tap while off can start the service.
        ShadowVpnService.setPrepareResult(null);
        ProtectionTileService tile = Robolectric.buildService(ProtectionTileService.class).create().get();

        // STARTING shows the same active tile and subtitle as being protected.
        repo.statusFlow.setValue(new VpnState(VpnStatus.STARTING, 0L));
        tile.onStartListening();
        assertTile(tile, Tile.STATE_ACTIVE, R.string.status_protected);
        repo.statusFlow.setValue(new VpnState(VpnStatus.OFF, 0L));
        tile.onStartListening();
        assertTile(tile, Tile.STATE_INACTIVE, R.string.status_off);

        // Off with consent: protection stored on, the service started.
        tile.onClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DnsVpnService.class.getName(), started.getComponent().getClassName());
        // No action means a plain start, not STOP.
        assertNull(started.getAction());
        // The tap stores protection asynchronously, so this polls.
        awaitProtection(true);
        assertTile(tile, Tile.STATE_ACTIVE, R.string.status_protected);

        // On: STOP sent, protection stored off.
        repo.statusFlow.setValue(new VpnState(VpnStatus.ON, 0L));
        tile.onClick();
        started = shadowOf(app).getNextStartedService();
        assertEquals(DnsVpnService.class.getName(), started.getComponent().getClassName());
        assertEquals("app.miverio.maxablock.action.STOP", started.getAction());
        awaitProtection(false);
        assertTile(tile, Tile.STATE_INACTIVE, R.string.status_off);
    }

    @Test
    public void tapWithoutConsentOpensMainActivity() throws Exception {
        // No prepare result is set after tearDown's reset, and the test expects a tap to treat
        // that as missing consent.
        ProtectionTileService tile = Robolectric.buildService(ProtectionTileService.class).create().get();
        tile.onClick();
        // Lets the sent PendingIntent's activity start be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(false, isProtectionEnabled());
    }

    @Test
    public void bootStartsServiceWhenProtectionOnAndStartOnBootSet() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        // Protection on with autostart left at its stored default, which must allow a start on
        // boot.
        run((s, c) -> repo.setProtectionEnabled(true, c));
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DnsVpnService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void startOnBootUnsetSkipsBootButNotAppUpdate() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        run((s, c) -> repo.setProtectionEnabled(true, c));
        // Turns start on boot off.
        run((s, c) -> repo.unifiedUpdatePreference(BlockSettingsRepository.Companion.getAUTOSTART_KEY(), v -> false, c));
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(app).getNextStartedService());

        // An update restarts what was on, whatever start on boot says, but only with consent.
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        // The package-replaced broadcast starts the service even with autostart off.
        assertNotNull(shadowOf(app).getNextStartedService());
        // A non-null prepare result means consent is missing, so nothing starts.
        ShadowVpnService.setPrepareResult(new Intent());
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertNull(shadowOf(app).getNextStartedService());

        // Protection off: nothing to restore.
        ShadowVpnService.setPrepareResult(null);
        run((s, c) -> repo.setProtectionEnabled(false, c));
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Sends the broadcast to the manifest's receiver and waits until it finishes its PendingResult. */
    private void broadcast(String action) throws Exception {
        // Sends the broadcast and idles the main looper so the registered receivers run.
        Intent intent = new Intent(action);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the BootReceiver among the receivers registered for this action.
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(intent).stream()
                .filter(r -> r instanceof BootReceiver).findFirst().get();
        // The receiver finishes its PendingResult asynchronously; the future completes then, and
        // get throws a TimeoutException after 10 s.
        BroadcastReceiver.PendingResult result = shadowOf(receiver).getOriginalPendingResult();
        ((ShadowBroadcastPendingResult) Shadow.extract(result)).getFuture().get(10, TimeUnit.SECONDS);
    }

    private void assertTile(ProtectionTileService tile, int state, int subtitle) {
        assertEquals(state, tile.getQsTile().getState());
        // The label is always the app name; only state and subtitle follow the status.
        assertEquals(app.getString(R.string.app_name), tile.getQsTile().getLabel().toString());
        assertEquals(app.getString(subtitle), tile.getQsTile().getSubtitle().toString());
    }

    private void awaitProtection(boolean expected) throws Exception {
        // Polls for up to 10 s without idling the looper, then asserts, so a timeout reports the
        // actual stored value.
        long end = System.currentTimeMillis() + 10_000;
        while (isProtectionEnabled() != expected && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(expected, isProtectionEnabled());
    }

    private boolean isProtectionEnabled() throws Exception {
        // Reads the stored protection flag through a blocking coroutine call.
        return (Boolean) run((s, c) -> repo.isProtectionEnabled(c));
    }

    private Object run(kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope, kotlin.coroutines.Continuation<? super Object>, Object> block)
            throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }
}
