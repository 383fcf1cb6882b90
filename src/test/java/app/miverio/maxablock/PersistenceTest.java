/*
 * Runs the app under Robolectric and checks that settings edits, block counters and the block log
 * written through the DNS tunnel are read back by a second app instance built on the same files.
 * It also checks that today's count restarts on a new day. Other tests drive ConnectionStatement
 * directly on in-memory SQLite: which statement kind prepare picks, that rollbacks undo their
 * work, and that a closed connection refuses statements. Helpers poll conditions while idling the
 * main looper and block on coroutines from Java through runBlocking. ask injects raw IPv4/UDP DNS
 * queries into the TunDevice input and waits for any reply on its output.
 */
package app.miverio.maxablock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import app.miverio.maxablock.vpn.DnsVpnService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.BlockSettingsRepository;
import unnamed.BlocklistSource;
import unnamed.ConnectionStatement;
import unnamed.DailyStats;
import unnamed.GeneralStatement;
import unnamed.InsertLogsBlock;
import unnamed.LogEntry;
import unnamed.OwnerHolder;
import unnamed.PragmaStatement;
import unnamed.PrefSnapshot;
import unnamed.PreferenceStoreStandInKt;
import unnamed.RoomStandInKt;
import unnamed.SettingsState;
import unnamed.SqlConnection;
import unnamed.StubHttpServer;
import unnamed.Statement;
import unnamed.Theme;
import unnamed.TunDevice;
import unnamed.Upstream;
import unnamed.VpnStatus;

/** Settings, counters and the block log are kept across a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TunDevice.BuilderShadow.class, TunDevice.OsShadow.class})
public class PersistenceTest {
    // Milliseconds in one day (86,400,000), used to backdate log rows by whole days.
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    // The application Robolectric builds for each test; repo below is its repository and the
    // default target of the helpers.
    private final MaxaBlockApp app = (MaxaBlockApp) RuntimeEnvironment.getApplication();
    private final BlockSettingsRepository repo = app.getRepository();

    @After
    public void tearDown() {
        // Drops the settings store delegate's instance and resets the VPN shadow, so no store or
        // prepare result carries into the next test.
        PreferenceStoreStandInKt.getSettingsStoreDelegate().setInstance(null);
        ShadowVpnService.reset();
    }

    @Test
    public void countsSettingsAndLogSurviveARestart() throws Exception {
        // The user's settings, made on the main screen's view model.
        OwnerHolder model = new OwnerHolder(app);
        // Snapshot of current settings, which toggleSource needs alongside the source it flips.
        SettingsState before = settings(repo);
        // The await below expects these two flag edits to leave nxdomain on and autostart off.
        model.setFlag(0, true);
        model.setFlag(1, false);
        model.toggleSource(BlocklistSource.MALWARE, before);
        model.editDomains(BlockSettingsRepository.Companion.getALLOWED_KEY(), "good.example", true);
        for (String d : List.of("one.example", "two.example", "three.example")) {
            model.editDomains(BlockSettingsRepository.Companion.getCUSTOM_BLOCKED_KEY(), d, true);
        }
        model.toggleExcluded("com.other.app");
        model.chooseUpstream(Upstream.QUAD9);
        model.chooseTheme(Theme.DARK);
        // Serves the files under stubs/test/data on a local port; the system property points list
        // downloads at it, so refreshLists fetches from the stub and the await expects three
        // blocklist entries and a positive listUpdateTimestamp.
        StubHttpServer lists = new StubHttpServer(new File("stubs/test/data")).start();
        System.setProperty("maxablock.lists.url", "http://127.0.0.1:" + lists.getPort() + "/lists/");
        model.refreshLists(app);
        // Settled once the shared settings the service starts from show every edit.
        await("settings stored", () -> {
            SettingsState now = (SettingsState) repo.getSettingsShared().getValue();
            return now != null && now.customBlocked.size() == 3 && now.theme == Theme.DARK && now.upstream == Upstream.QUAD9
                    && !now.autostart && now.nxdomain && now.excludedApps.size() == 1 && now.allowed.size() == 1
                    && now.blocklist.size() == 3 && now.listUpdateTimestamp > 0 && app.stateCounter.getValue() > 0;
        });
        lists.stop();
        // Repoints the list URL at loopback port 9, where no stub listens, once the stub is
        // stopped.
        System.setProperty("maxablock.lists.url", "http://127.0.0.1:9/lists/");
        // Settled settings, compared field by field against what the second app instance loads.
        SettingsState set = settings(repo);

        // Three blocks through the tunnel, then a stop, which flushes.
        DnsVpnService service = startService();
        // Each of these names was added to customBlocked above, so each query counts as one block.
        for (String d : List.of("one.example", "two.example", "three.example")) ask(d);
        await("counted", () -> repo.stats.getValue().totalBlocked == 3);
        // STOP with startId 2; the flush it triggers is seen as three log rows plus a stored total
        // of 3.
        service.onStartCommand(new Intent("app.miverio.maxablock.action.STOP"), 0, 2);
        await("flushed", () -> recent(repo).size() == 3
                && Long.valueOf(3).equals(stored(repo).get(BlockSettingsRepository.Companion.getSTATS_TOTAL_KEY())));

        // Rows of 31 and 29 days ago, written by an earlier run.
        long now = System.currentTimeMillis();
        // Opens the log database file directly, outside the DAO, to add rows with backdated times
        // to the "blocked" table.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("block_log.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        for (long age : new long[] {31, 29}) {
            ContentValues row = new ContentValues();
            row.put("domain", age + "days.example");
            // For age 31 this is now minus 2,678,400,000 ms; for 29 it is now minus 2,505,600,000
            // ms.
            row.put("time", now - age * DAY_MS);
            db.insertOrThrow("blocked", null, row);
        }
        db.close();

        // A new app instance on the same files dir.
        PreferenceStoreStandInKt.getSettingsStoreDelegate().setInstance(null);
        MaxaBlockApp second = new MaxaBlockApp();
        // attachBaseContext is protected, so it is called by reflection; sharing the first app's
        // base context gives the second app the same files and database paths.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, second, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        second.onCreate();
        BlockSettingsRepository again = second.getRepository();
        // Waits for the repository's startup job so stats and settings below come from the stored
        // files.
        run((s, c) -> again.getJob().join(c));
        // Total 3 and today 3 on today's epoch day: the counters flushed by the STOP above.
        assertEquals(new DailyStats(3, 3, LocalDate.now().toEpochDay()), again.stats.getValue());
        SettingsState kept = settings(again);
        assertEquals(set.blocklist, kept.blocklist);
        assertEquals(set.allowed, kept.allowed);
        assertEquals(set.customBlocked, kept.customBlocked);
        assertEquals(Set.of("com.other.app"), kept.excludedApps);
        assertEquals(Upstream.QUAD9, kept.upstream);
        assertEquals(Theme.DARK, kept.theme);
        assertEquals(set.listUpdateTimestamp, kept.listUpdateTimestamp);
        assertTrue(kept.nxdomain);
        assertFalse(kept.autostart);
        // Protection still reads as enabled even after the STOP command sent earlier.
        assertEquals(true, run((s, c) -> again.isProtectionEnabled(c)));
        // Newest first: the three tunnel blocks, then the 29-day row; the 31-day row must be gone.
        List<String> newestFirst = List.of("three.example", "two.example", "one.example", "29days.example");
        // Polled because pruning may finish after the startup job has been joined.
        await("31-day row pruned", () -> domains(recent(again)).equals(newestFirst));
    }

    @Test
    public void aNewDayStartsTodaysCountAgain() throws Exception {
        // Waits for the startup load before overriding the counters, so the load cannot replace
        // them.
        run((s, c) -> repo.getJob().join(c));
        long today = LocalDate.now().toEpochDay();
        // Counters as loaded from an earlier day: today's count shows as 0.
        repo.statsFlow.setValue(new DailyStats(41, 7, today - 1));
        assertEquals("0 blocked today", DailyStats.format(repo.stats.getValue()));
        // Makes ads.example a custom-blocked name so the queries below are counted.
        run((s, c) -> repo.unifiedUpdatePreference(BlockSettingsRepository.Companion.getCUSTOM_BLOCKED_KEY(),
                old -> Set.of("ads.example"), c));
        await("settings", () -> repo.getSettingsShared().getValue() != null
                && ((SettingsState) repo.getSettingsShared().getValue()).customBlocked.contains("ads.example"));
        startService();
        ask("ads.example");
        await("counted", () -> repo.stats.getValue().totalBlocked == 42);
        // The first block after the day change: total 41+1=42, today restarts at 1 and the day
        // moves to today.
        assertEquals(new DailyStats(42, 1, today), repo.stats.getValue());
        ask("ads.example");
        await("counted", () -> repo.stats.getValue().totalBlocked == 43);
        assertEquals(new DailyStats(43, 2, today), repo.stats.getValue());
        // Without a stop, the startup task's 5 s flush writes them.
        await("flushed", () -> Long.valueOf(43).equals(
                stored(repo).get(BlockSettingsRepository.Companion.getSTATS_TOTAL_KEY())));
        assertEquals(Long.valueOf(2), stored(repo).get(BlockSettingsRepository.Companion.getSTATS_TODAY_KEY()));
        assertEquals(Long.valueOf(today), stored(repo).get(BlockSettingsRepository.Companion.getSTATS_DAY_KEY()));
    }

    @Test
    public void connectionStatementPicksTheStatementKind() throws Exception {
        // SQLiteDatabase.create(null) gives an in-memory database, so nothing touches the app's
        // files.
        ConnectionStatement conn = new ConnectionStatement(new SqlConnection(SQLiteDatabase.create(null)));
        String[][] cases = {
            {"SELECT 1", "rows"}, {" \n\tselect 1", "rows"}, {"-- note\nSELECT 1", "rows"},
            {"/* a*b */ WITH t(x) AS (SELECT 1) SELECT x FROM t", "rows"}, {"PRAGMA user_version", "rows"},
            {"PRAGMA foreign_keys=ON", "rows"}, {"PRAGMA journal_mode", "rows"}, {"PRAGMA journal_mode=WAL", "journal"},
            {"BEGIN EXCLUSIVE TRANSACTION", "BEGIN_EXCLUSIVE"}, {"BEGIN IMMEDIATE TRANSACTION", "BEGIN_IMMEDIATE"},
            {"BEGIN TRANSACTION", "BEGIN_DEFERRED"}, {"COMMIT", "END"}, {"END TRANSACTION", "END"},
            {"ROLLBACK TRANSACTION", "ROLLBACK"}, {"ROLLBACK TO sp", "other"},
            {"INSERT INTO t VALUES (1)", "other"}, {"-- only a comment", "other"}, {"X", "other"},
        };
        List<String> expected = new ArrayList<>();
        List<String> actual = new ArrayList<>();
        // Comparing whole lists makes one failure show every mismatch at once.
        for (String[] c : cases) {
            expected.add(c[0] + " -> " + c[1]);
            actual.add(c[0] + " -> " + kind(conn.prepare(c[0])));
        }
        assertEquals(expected, actual);
        // A statement led by a block comment still runs and yields the single value 1.
        Statement one = conn.prepare("/* c */ SELECT 1");
        assertTrue(one.step());
        assertEquals(1L, one.getLong(0));
        one.close();
    }

    @Test
    public void rollbacksUndoTheirWork() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        ConnectionStatement conn = new ConnectionStatement(new SqlConnection(db));
        // Only the insert after the savepoint is rolled back; the immediate transaction stays open
        // with row 1 in it.
        for (String sql : new String[] {"CREATE TABLE t (x INTEGER)", "BEGIN IMMEDIATE TRANSACTION",
                "INSERT INTO t VALUES (1)", "SAVEPOINT sp", "INSERT INTO t VALUES (2)", "ROLLBACK TO sp"}) {
            conn.prepare(sql).step();
        }
        assertTrue("ROLLBACK TO keeps the transaction open", db.inTransaction());
        conn.prepare("COMMIT").step();
        conn.prepare("BEGIN TRANSACTION").step();
        conn.prepare("INSERT INTO t VALUES (3)").step();
        // Full rollback of the second transaction discards row 3.
        conn.prepare("ROLLBACK").step();
        assertFalse(db.inTransaction());
        Statement rows = conn.prepare("SELECT group_concat(x) FROM t");
        rows.step();
        // group_concat gives "1": row 2 was rolled back to the savepoint and row 3 by ROLLBACK.
        assertEquals("1", rows.getText(0));

        // A log batch whose second row fails is not stored at all, and the next batch goes in.
        run((s, c) -> repo.getJob().join(c));
        long now = System.currentTimeMillis();
        // Both entries carry 5 as their first argument, and inserting the batch raises a
        // constraint exception on the second row.
        List<LogEntry> bad = List.of(new LogEntry(5, "a.example", now), new LogEntry(5, "b.example", now));
        assertThrows(SQLiteConstraintException.class, () -> run((s, c) -> RoomStandInKt.runDbWork(
                repo.getDao().database, false, true, new InsertLogsBlock(repo.getDao(), bad, (byte) 6), c)));
        // The failed batch left no rows, not even the first entry.
        assertEquals(List.of(), recent(repo));
        run((s, c) -> RoomStandInKt.runDbWork(repo.getDao().database, false, true,
                new InsertLogsBlock(repo.getDao(), List.of(new LogEntry(0, "c.example", now)), (byte) 6), c));
        assertEquals(List.of("c.example"), domains(recent(repo)));
    }

    @Test
    public void aClosedConnectionRefusesStatements() throws Exception {
        ConnectionStatement conn = new ConnectionStatement(new SqlConnection(SQLiteDatabase.create(null)));
        conn.close();
        SQLException e = assertThrows(SQLException.class, () -> conn.prepare("SELECT 1"));
        // The message text is checked exactly, error code included.
        assertEquals("Error code: 21, message: connection is closed", e.getMessage());
    }

    // ---- helpers ----

    private interface Check {
        /**
         * A condition that may throw, polled by await.
         */
        boolean ok() throws Exception;
    }

    // Retries for up to 10 s, idling the main looper on each pass so posted main-thread work runs,
    // and sleeping 20 ms so background coroutines can progress.
    private static void await(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) fail("Timed out: " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // Bridges Java to suspend functions: runBlocking drives the lambda's continuation and returns
    // its result.
    private static <T> T run(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    private static SettingsState settings(BlockSettingsRepository r) throws Exception {
        // First value of the settings flow, which is the current state.
        return (SettingsState) run((s, c) -> FlowKt.first(r.getSettingsFlow(), c));
    }

    private static PrefSnapshot stored(BlockSettingsRepository r) throws Exception {
        // First snapshot of the raw preference store, used to check what was actually flushed.
        return run((s, c) -> FlowKt.first(r.getPreferences().data(), c));
    }

    private static List<LogEntry> recent(BlockSettingsRepository r) throws Exception {
        // Up to 20 of the newest log rows.
        return run((s, c) -> FlowKt.first(r.getDao().recent(20), c));
    }

    private static List<String> domains(List<LogEntry> entries) {
        List<String> names = new ArrayList<>();
        for (LogEntry e : entries) names.add(e.getDomain());
        return names;
    }

    private static String kind(Statement s) throws Exception {
        if (s instanceof PragmaStatement) return "rows";
        Field inner = GeneralStatement.class.getDeclaredField("inner");
        Field mode = GeneralStatement.class.getDeclaredField("mode");
        inner.setAccessible(true);
        mode.setAccessible(true);
        if (inner.get(s) != null) return "journal";
        return mode.get(s) == null ? "other" : mode.get(s).toString();
    }

    private DnsVpnService startService() throws Exception {
        // A null prepare result means VPN consent is already granted.
        ShadowVpnService.setPrepareResult(null);
        DnsVpnService service = Robolectric.buildService(DnsVpnService.class).create().get();
        // Starts with startId 1 and returns only after the repository reports the tunnel ON.
        service.onStartCommand(new Intent(app, DnsVpnService.class), 0, 1);
        await("tunnel up", () -> repo.status.getValue().status == VpnStatus.ON);
        return service;
    }

    /** Sends an A query for name into the tunnel and waits for the app's reply. */
    private void ask(String name) throws Exception {
        ByteArrayOutputStream dns = new ByteArrayOutputStream();
        // 12-byte DNS header with one question; each label below is written with its length first.
        dns.write(new byte[] {0x12, 0x34, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        for (String label : name.split("\\.")) {
            dns.write(label.length());
            dns.write(label.getBytes());
        }
        // Root terminator, then the question's type and class.
        dns.write(new byte[] {0, 0, 1, 0, 1});
        byte[] q = dns.toByteArray();
        // 28 is a 20-byte IPv4 header plus an 8-byte UDP header; for "one.example" the query is
        // 12+4+8+5=29 bytes, so the packet is 57 and the UDP length 37.
        ByteBuffer p = ByteBuffer.allocate(28 + q.length);
        // IPv4 header with protocol 17 (UDP) and zero checksum, then UDP from port 40000 to port
        // 53, then the query.
        p.put((byte) 0x45).put((byte) 0).putShort((short) (28 + q.length)).putInt(0).put((byte) 64).put((byte) 17)
                .putShort((short) 0).put(new byte[] {10, 111, (byte) 222, 1}).put(new byte[] {10, 111, (byte) 222, 2})
                .putShort((short) 40000).putShort((short) 53).putShort((short) (8 + q.length)).putShort((short) 0).put(q);
        // Writes the whole packet into the device end the app reads from.
        TunDevice.input().write(p.array());
        // The device end reads -1 until the app has written its reply.
        InputStream out = TunDevice.output();
        long end = System.currentTimeMillis() + 10_000;
        // Any positive read counts as the reply; its contents are not checked.
        while (out.read(new byte[1500]) <= 0) {
            if (System.currentTimeMillis() > end) fail("No reply for " + name);
            Thread.sleep(5);
        }
    }
}
