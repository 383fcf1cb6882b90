/*
 * Drives DnsVpnService end to end. Each test writes list files into filesDir, starts the service
 * against a local DNS resolver whose port comes from a system property, then writes hand-built
 * IPv4/UDP queries into the tunnel and decodes the replies. query builds a packet, send writes it
 * and waits until the service's reader has consumed it, and ask does both and reduces the matching
 * reply to an address, "NXDOMAIN" or an rcode string. Results are checked through the repository's
 * statusFlow and statsFlow and the DAO's recent log; await polls because the service works on its
 * own threads.
 */
package app.miverio.maxablock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import app.miverio.maxablock.vpn.DnsVpnService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.BlockSettingsRepository;
import unnamed.DailyStats;
import unnamed.LogEntry;
import unnamed.PrefKey;
import unnamed.PreferenceStoreStandInKt;
import unnamed.StubDnsServer;
import unnamed.TunDevice;
import unnamed.VpnState;
import unnamed.VpnStatus;

/** DNS filtering through the tunnel: start, block, forward, pause, resume, stop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TunDevice.BuilderShadow.class, TunDevice.OsShadow.class})
public class DnsFilteringTest {
    // Source address of every query; ask checks that each reply is addressed back to it.
    private static final byte[] CLIENT = {10, 111, (byte) 222, 1};
    private static final String ACTION = "app.miverio.maxablock.action.";
    // Companion that holds the PrefKeys passed to set.
    private static final BlockSettingsRepository.Companion KEYS = BlockSettingsRepository.Companion;

    private final MaxaBlockApp app = (MaxaBlockApp) RuntimeEnvironment.getApplication();
    private final BlockSettingsRepository repo = app.getRepository();
    private final StubDnsServer resolver = new StubDnsServer(Map.of(
            "allowed.test", "10.0.0.1", "example.org", "10.0.0.2", "ads.test", "10.0.0.3")).start();
    private ServiceController<DnsVpnService> controller;
    private DnsVpnService service;

    @Before
    public void setUp() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        // The service reads its upstream port from this property, so queries it forwards reach
        // this resolver.
        System.setProperty("maxablock.upstream.port", String.valueOf(resolver.getPort()));
        File lists = new File(app.getFilesDir(), "lists");
        // ads.txt also lists allowed.test and sub.mine.test, so the allowlist cases can show an
        // allow entry overriding a listed name.
        Files.writeString(new File(lists, "ads.txt").toPath(), "ads.test\nallowed.test\nsub.mine.test\n");
        Files.writeString(new File(lists, "trackers.txt").toPath(), "tracker.test\n");
    }

    @After
    public void tearDown() {
        // controller stays null in a test that never built the service.
        if (controller != null) controller.destroy();
        resolver.stop();
        // Puts back port 9, where nothing listens, so a later test cannot reach this stopped
        // resolver.
        System.setProperty("maxablock.upstream.port", "9");
        PreferenceStoreStandInKt.getSettingsStoreDelegate().setInstance(null);
        // Clears the prepare result so one test's consent setting does not carry into the next.
        ShadowVpnService.reset();
    }

    @Test
    public void blocksListedForwardsOthersPausesResumesAndStops() throws Exception {
        set(KEYS.getALLOWED_KEY(), Set.of("allowed.test"));
        start();
        assertEquals("0.0.0.0", ask(1, "ads.test"));
        // Only ads.test is listed, so this block shows that a listed name also covers its
        // subdomains.
        assertEquals("0.0.0.0", ask(2, "www.ads.test"));
        long today = LocalDate.now().toEpochDay();
        // Two blocked queries give a total of 2 and a today count of 2 stamped with today's epoch
        // day; the counters are written asynchronously, hence await.
        await(() -> new DailyStats(2, 2, today).equals(repo.statsFlow.getValue()));
        // Notification 1 carries DailyStats.format's text, "%,d blocked today" with today's count.
        await(() -> "2 blocked today".equals(String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT))));

        // allowed.test is in ads.txt but also in the allowed set, so the resolver's own address
        // comes back.
        assertEquals("10.0.0.1", ask(3, "allowed.test"));
        assertEquals("10.0.0.2", ask(4, "example.org"));

        // The pause length is given in milliseconds; while it runs the status stays ON with
        // pauseUntil in the future.
        command(new Intent(ACTION + "PAUSE").putExtra("duration", 60_000L));
        VpnState paused = (VpnState) repo.statusFlow.getValue();
        assertEquals(VpnStatus.ON, paused.status);
        assertTrue(paused.pauseUntil > System.currentTimeMillis());
        // During the pause a listed name is forwarded, and the resolver answers 10.0.0.3.
        assertEquals("10.0.0.3", ask(5, "ads.test"));
        command(new Intent(ACTION + "RESUME"));
        // RESUME ends the pause early by setting pauseUntil back to 0.
        assertEquals(new VpnState(VpnStatus.ON, 0L), repo.statusFlow.getValue());
        assertEquals("0.0.0.0", ask(6, "ads.test"));
        command(new Intent(ACTION + "PAUSE").putExtra("duration", 200L)); // a pause ends by itself
        // No RESUME is sent; the 200 ms pause lapses and the status returns to ON with pauseUntil
        // 0 by itself.
        await(() -> new VpnState(VpnStatus.ON, 0L).equals(repo.statusFlow.getValue()));

        // The running service picks up the changed setting (and rebuilds its tunnel).
        ParcelFileDescriptor first = service.tunnel;
        set(KEYS.getNXDOMAIN_KEY(), true);
        // Waiting for a new non-null descriptor makes sure the next query goes into the rebuilt
        // tunnel and not the closed one.
        await(() -> service.tunnel != null && service.tunnel != first);
        // With the NXDOMAIN setting on, a blocked name gets rcode 3 and no answer instead of
        // 0.0.0.0.
        assertEquals("NXDOMAIN", ask(7, "ads.test"));

        command(new Intent(ACTION + "STOP"));
        // STOP publishes OFF with pauseUntil 0 at once and clears the tunnel.
        assertEquals(new VpnState(VpnStatus.OFF, 0L), repo.statusFlow.getValue());
        assertNull(service.tunnel);
        // Four blocks were counted, ids 1, 2, 6 and 7; id 5 came during the pause and was
        // forwarded, so it does not count.
        await(() -> new DailyStats(4, 4, today).equals(repo.statsFlow.getValue()));
        await(() -> log().size() == 4);
        assertEquals("www.ads.test", log().get(2).getDomain());
    }

    @Test
    public void malformedAndFragmentedPacketsAreDropped() throws Exception {
        start();
        byte[] fragment = query(1, "ads.test");
        // Byte 6 held 0x40 (don't-fragment); 0x20 replaces it with more-fragments.
        fragment[6] = 0x20; // more fragments
        byte[] laterFragment = query(2, "ads.test");
        // Byte 7 is the low byte of the fragment offset; 0x10 is 16 units of 8 bytes, an offset of
        // 128 bytes.
        laterFragment[7] = 0x10; // fragment offset
        byte[] truncated = query(3, "ads.test");
        byte[] badUdpLength = query(4, "ads.test");
        // Byte 25 is the low byte of the UDP length, which then no longer equals the IP total
        // length minus 20.
        badUdpLength[25] += 1;
        byte[] response = query(5, "ads.test");
        // Byte 30 is the first DNS flags byte (20 IP + 8 UDP + 2 id bytes); its top bit is QR.
        response[30] |= (byte) 0x80; // QR: an answer, not a query
        byte[] compressed = query(6, "ads.test");
        // Byte 40 is the first question byte (20 + 8 + 12-byte DNS header), the length of the
        // label "ads"; 0xC0 makes it the start of a compression pointer.
        compressed[40] = (byte) 0xC0;
        byte[] otherPort = query(7, "ads.test");
        // Byte 23 is the low byte of the destination port, so 53 becomes 54.
        otherPort[23] = 54;
        for (byte[] packet : new byte[][] {fragment, laterFragment, badUdpLength, response, compressed, otherPort}) {
            send(packet);
        }
        // Dropping the last byte leaves the IP total length one byte longer than the packet.
        send(Arrays.copyOf(truncated, truncated.length - 1));
        // Four bytes, fewer than the 20-byte header that 0x45 announces (version 4, header length
        // 5 words).
        send(new byte[] {0x45, 0, 0, 20});

        // Nothing answered or counted them: the next reply is this query's.
        assertEquals("0.0.0.0", ask(8, "ADS.test"));
        // A total of exactly 1 means none of the broken packets was counted.
        await(() -> ((DailyStats) repo.statsFlow.getValue()).totalBlocked == 1);
        assertEquals(VpnStatus.ON, ((VpnState) repo.statusFlow.getValue()).status);
    }

    @Test
    public void allowedSetWinsOverListsAndCustomDomains() throws Exception {
        set(KEYS.getALLOWED_KEY(), Set.of("mine.test", "example.org"));
        set(KEYS.getCUSTOM_BLOCKED_KEY(), Set.of("custom.test", "example.org"));
        set(KEYS.getCATEGORIES_KEY(), Set.of("ads"));
        start();
        assertEquals("NXDOMAIN", ask(1, "sub.mine.test"));  // listed, its parent allowed: forwarded
        assertEquals("10.0.0.2", ask(2, "example.org"));     // custom-blocked and allowed
        assertEquals("0.0.0.0", ask(3, "a.custom.test"));    // custom-blocked parent
        assertEquals("NXDOMAIN", ask(4, "tracker.test"));    // in a disabled list
    }

    @Test
    public void noConsentFailingUpstreamAndRevoke() throws Exception {
        // A non-null prepare result means consent is still needed, so the service cannot build the
        // tunnel.
        ShadowVpnService.setPrepareResult(new Intent());
        controller = Robolectric.buildService(DnsVpnService.class, new Intent(app, DnsVpnService.class)).create();
        service = controller.get();
        // Protection is stored on first, so the assertion below shows the refused consent switched
        // it back off.
        run((s, c) -> repo.setProtectionEnabled(true, c));
        command(new Intent(app, DnsVpnService.class));
        await(() -> new VpnState(VpnStatus.OFF, 0L).equals(repo.statusFlow.getValue()));
        assertEquals(false, run((s, c) -> repo.isProtectionEnabled(c)));
        // The start job may still be winding down after publishing OFF; a start before it ends is ignored.
        await(() -> !service.startJob.isActive());
        assertNull(service.tunnel);

        ShadowVpnService.setPrepareResult(null);
        start();
        System.setProperty("maxablock.upstream.port", "9"); // nothing listens there
        send(query(1, "example.org"));
        // Waits until the forwarding task for id 1 has finished against port 9 before the port is
        // switched back, so that query cannot pick up the working port.
        await(() -> service.executor.getCompletedTaskCount() == 1);
        System.setProperty("maxablock.upstream.port", String.valueOf(resolver.getPort()));
        assertEquals("10.0.0.2", ask(2, "example.org")); // the first reply out, so none came for 1
        assertEquals(VpnStatus.ON, ((VpnState) repo.statusFlow.getValue()).status);

        // The system revokes the VPN: filtering ends and stays off after a reboot.
        service.onRevoke();
        // onRevoke publishes OFF at once, while the stored setting is written asynchronously and
        // has to be awaited.
        assertEquals(new VpnState(VpnStatus.OFF, 0L), repo.statusFlow.getValue());
        assertNull(service.tunnel);
        await(() -> Boolean.FALSE.equals(run((s, c) -> repo.isProtectionEnabled(c))));
    }

    // ---- helpers ----

    private void start() throws Exception {
        // Builds the service once per test and reuses it; noConsentFailingUpstreamAndRevoke has
        // already built it when it calls start.
        if (controller == null) {
            controller = Robolectric.buildService(DnsVpnService.class, new Intent(app, DnsVpnService.class)).create();
            service = controller.get();
        }
        controller.startCommand(0, 1);
        await(() -> ((VpnState) repo.statusFlow.getValue()).status == VpnStatus.ON);
    }

    private void command(Intent intent) {
        // Later commands reach the same service instance directly, always with start id 2.
        service.onStartCommand(intent, 0, 2);
    }

    /** Stores a setting as the settings screen does and waits until the shared settings hold it. */
    private <T> void set(PrefKey<T> key, T value) throws Exception {
        // unifiedUpdatePreference takes a transform of the old value; this one ignores it and
        // writes value.
        run((s, c) -> repo.unifiedUpdatePreference(key, old -> value, c));
        Object stored = run((s, c) -> FlowKt.first(repo.getSettingsFlow(), c));
        // The service takes its config from the shared settings, so waiting for them to equal what
        // the store now holds means the change has been offered to it.
        await(() -> stored.equals(repo.getSettingsShared().getValue()));
    }

    private Notification notification() {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        // Falls back to an empty Notification while none is posted, so the caller's condition
        // reads no text instead of throwing.
        return n != null ? n : new Notification();
    }

    @SuppressWarnings("unchecked")
    private List<LogEntry> log() throws Exception {
        // Takes the first emission of the ten most recent entries.
        return (List<LogEntry>) run((s, c) -> FlowKt.first(repo.getDao().recent(10), c));
    }

    /** Sends one query and returns the answer that comes back for it: an address, NXDOMAIN or the codes. */
    private String ask(int id, String name) throws Exception {
        send(query(id, name));
        InputStream out = TunDevice.output();
        byte[] head = read(out, 4);
        // Reads the first 4 bytes up to the IPv4 total length, then the rest of that length, so
        // exactly one reply is consumed and the next ask starts at a packet boundary.
        byte[] r = ByteBuffer.allocate(u16(head, 2)).put(head).put(read(out, u16(head, 2) - 4)).array();
        // IPv4/UDP from the tunnel's DNS address back to the client, ports swapped, checksums valid.
        assertEquals(0x45, r[0]);
        assertArrayEquals(DnsVpnService.DNS_VPN_ADDRESS, Arrays.copyOfRange(r, 12, 16));
        assertArrayEquals(CLIENT, Arrays.copyOfRange(r, 16, 20));
        assertEquals(53, u16(r, 20));
        assertEquals(40000 + id, u16(r, 22));
        assertEquals(r.length - 20, u16(r, 24));
        // Summing the header words with the checksum field included folds to 0xFFFF when the
        // checksum is valid.
        assertEquals(0xFFFF, sum(r, 0, 20, 0));
        // The UDP checksum also covers a pseudo-header: protocol 17 plus the UDP length as the
        // start value, the two addresses in bytes 12 to 20, then the UDP header and data.
        assertEquals(0xFFFF, sum(r, 20, r.length, sum(r, 12, 20, 17 + r.length - 20)));
        assertEquals(id, u16(r, 28));
        int flags = u16(r, 30);
        // The reply echoes the query id and has its QR bit set.
        assertEquals(0x8000, flags & 0x8000);
        int answers = u16(r, 34);
        // rcode 3 with no answers is NXDOMAIN; any other non-answer is reported with its codes so
        // a failing assertion shows them.
        if ((flags & 0xF) == 3 && answers == 0) return "NXDOMAIN";
        if ((flags & 0xF) != 0 || answers != 1) return "rcode " + (flags & 0xF) + ", answers " + answers;
        // With a single A answer as the last record, its four address bytes end the packet.
        int n = r.length;
        return (r[n - 4] & 0xFF) + "." + (r[n - 3] & 0xFF) + "." + (r[n - 2] & 0xFF) + "." + (r[n - 1] & 0xFF);
    }

    /** Writes one packet into the tunnel and waits until the service's reader has taken it. */
    private void send(byte[] packet) throws Exception {
        TunDevice.input().write(packet);
        // A channel on the same descriptor shares its file position, which reaches the size once
        // the service has read every byte written.
        FileChannel reader = new FileInputStream(service.tunnel.getFileDescriptor()).getChannel();
        await(() -> reader.position() == reader.size());
    }

    /** An IPv4/UDP A query from 10.111.222.1:(40000+id) to 10.111.222.2:53, don't-fragment set. */
    private static byte[] query(int id, String name) {
        ByteArrayOutputStream dns = new ByteArrayOutputStream();
        // Header: the id, flags 0x0100 (recursion desired), one question, no other records.
        dns.writeBytes(new byte[] {(byte) (id >> 8), (byte) id, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        for (String label : name.split("\\.")) {
            dns.write(label.length());
            dns.writeBytes(label.getBytes(StandardCharsets.US_ASCII));
        }
        // The empty root label, then type 1 (A) and class 1 (IN); "ads.test" gives 1+3+1+4 name
        // bytes, 12+9+5 = 26 DNS bytes and a 54-byte packet.
        dns.writeBytes(new byte[] {0, 0, 1, 0, 1});
        byte[] d = dns.toByteArray();
        // Total length 28 plus the DNS bytes, 0x4000 for id 0 with don't-fragment, TTL 64,
        // protocol 17, and both checksums left 0.
        return ByteBuffer.allocate(28 + d.length)
                .put((byte) 0x45).put((byte) 0).putShort((short) (28 + d.length)).putInt(0x4000)
                .put((byte) 64).put((byte) 17).putShort((short) 0).put(CLIENT).put(DnsVpnService.DNS_VPN_ADDRESS)
                .putShort((short) (40000 + id)).putShort((short) 53).putShort((short) (8 + d.length)).putShort((short) 0)
                .put(d).array();
    }

    private static int u16(byte[] b, int i) {
        // Reads a big-endian unsigned 16-bit value.
        return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
    }

    /** Ones'-complement sum of the 16-bit words in b[from, to), folded, starting at initial. */
    private static int sum(byte[] b, int from, int to, int initial) {
        int s = initial;
        // An odd final byte is padded with a zero low byte.
        for (int i = from; i < to; i += 2) s += i + 1 < to ? u16(b, i) : (b[i] & 0xFF) << 8;
        while ((s >>> 16) != 0) s = (s & 0xFFFF) + (s >>> 16);
        return s;
    }

    /** Reads n bytes, polling: the stand-in pipe reads -1 until something is written. */
    private static byte[] read(InputStream in, int n) throws Exception {
        byte[] b = new byte[n];
        int got = 0;
        long end = System.currentTimeMillis() + 10_000;
        while (got < n) {
            // A read of 0 or -1 means nothing yet; it polls every 5 ms for up to ten seconds.
            int r = in.read(b, got, n - got);
            if (r > 0) got += r;
            else {
                assertTrue("no reply from the tunnel", System.currentTimeMillis() < end);
                Thread.sleep(5);
            }
        }
        return b;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private Object run(kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope,
            kotlin.coroutines.Continuation<? super Object>, Object> block) throws Exception {
        // Runs the suspend block to completion on this thread, which lets the test call suspend
        // repository functions and get their results as plain objects.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }
}
