/*
 * Runs a DNS-only VPN that answers blocked lookups itself and hands all other lookups to worker
 * threads for forwarding. onStartCommand turns intent actions into start, pause, resume or stop.
 * Starting always goes foreground first, then launches background jobs on serviceScope that share
 * the tunnel, executor, rule set and upstream fields held here. Each packet read from the tunnel
 * goes through handleOutgoingPacket, which parses IPv4/UDP, reads the first DNS question with
 * parseQuery and checks the name against the current RuleSet. It then either queues a
 * ForwardQueryTask or writes a synthetic reply through writeToTunnel and updates the repository's
 * counters. Every state change goes through publishState, so the status flow and the quick
 * settings tile stay in step.
 */
package app.miverio.maxablock.vpn;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.service.quicksettings.TileService;
import android.system.Os;
import android.util.Log;

import app.miverio.maxablock.MaxaBlockApp;
import app.miverio.maxablock.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import unnamed.BlockSettingsRepository;
import unnamed.BlocklistSource;
import unnamed.BlocklistStore;
import unnamed.BuilderCompat;
import unnamed.CancellableJob;
import unnamed.ClearRepositoryJob;
import unnamed.ConfigBundle;
import unnamed.CoroutineContexts;
import unnamed.DailyStats;
import unnamed.DependencyInitializer;
import unnamed.DnsCodec;
import unnamed.DnsPacket;
import unnamed.DnsQuestion;
import unnamed.ForegroundCompat;
import unnamed.ForwardQueryTask;
import unnamed.IoDispatcherHolder;
import unnamed.JobHandle;
import unnamed.LazyValue;
import unnamed.LineReader;
import unnamed.LineSequence;
import unnamed.LogEntry;
import unnamed.NotificationFactory;
import unnamed.PackageUtils;
import unnamed.PacketUtils;
import unnamed.PauseJob;
import unnamed.RuleSet;
import unnamed.ScopeUtils;
import unnamed.ServiceCoroutine;
import unnamed.SupervisorJobs;
import unnamed.SuspendCall;
import unnamed.TaskScope;
import unnamed.VpnJob;
import unnamed.VpnState;
import unnamed.VpnStatus;

public final class DnsVpnService extends VpnService {

    /**
     * Must match the DNS server address given in establishTunnel, because handleOutgoingPacket
     * drops any packet whose destination bytes differ from this array.
     */
    public static final byte[] DNS_VPN_ADDRESS = {10, 111, (byte) 222, 2};

    public final LazyValue<MaxaBlockApp> appLazy = new LazyValue<MaxaBlockApp>(new DependencyInitializer(this, (byte) 0));

    public final LazyValue<BlockSettingsRepository> stateLazy = new LazyValue<BlockSettingsRepository>(new DependencyInitializer(this, (byte) 1));

    /**
     * A supervisor job on the IO dispatcher, so one failing start, stop or pause job does not
     * cancel the others; onDestroy cancels the whole scope.
     */
    public final TaskScope serviceScope = ScopeUtils.create(CoroutineContexts.plus(SupervisorJobs.create(), IoDispatcherHolder.instance.io));

    /**
     * Starts with no blocklists and no allowlist, so nothing is blocked until a loaded RuleSet
     * replaces it; volatile because it can be swapped while packets are being handled.
     */
    public volatile RuleSet ruleSet = new RuleSet(CollectionsKt.listOf(SetsKt.emptySet()), SetsKt.emptySet());
    public volatile List<InetAddress> upstreamServers = CollectionsKt.emptyList();
    /**
     * When true, blocked queries get an NXDOMAIN reply instead of a zeroed address record; see
     * buildBlockedResponse.
     */
    public volatile boolean useIpv6Only;
    public final Object tunnelLock = new Object();
    /**
     * Null whenever filtering is not running; stopFiltering, resumeFiltering, the PAUSE action and
     * writeToTunnel all treat null as stopped.
     */
    public volatile ParcelFileDescriptor tunnel;
    public ThreadPoolExecutor executor;
    /**
     * Wall-clock milliseconds until which queries are forwarded without rule checks; 0 means not
     * paused.
     */
    public volatile long pauseUntil;
    public JobHandle pauseJob, resumeJob, startJob, stopJob;
    /** The last job the post-start watcher launched to re-apply settings while filtering runs. */
    public volatile CancellableJob workerJob;

    /** The DNS address once more, under the name SuspendTaskRunner reads. */
    public static final byte[] sharedBytes = DNS_VPN_ADDRESS;

    private MaxaBlockApp getApp() { return appLazy.getValue(); }

    public final BlockSettingsRepository getState() { return stateLazy.getValue(); }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, falls through to the normal start path below.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "app.miverio.maxablock.action.STOP":
                    stopFiltering();
                    return Service.START_NOT_STICKY;
                case "app.miverio.maxablock.action.PAUSE": {
                    // Defaults to 900000 ms, i.e. 15 minutes, when the caller gives no duration.
                    long duration = intent.getLongExtra(
                            "duration", 900000L);
                    // With no tunnel there is nothing to pause, so the service shuts down instead
                    // of publishing a paused state.
                    if (tunnel == null) {
                        stopFiltering();
                        return Service.START_STICKY;
                    }
                    pauseUntil = System.currentTimeMillis() + duration;
                    publishState(new VpnState(VpnStatus.ON, pauseUntil));

                    // Cancelling the previous pause job first means a second pause restarts the
                    // countdown from the new duration instead of running two timers.
                    CancellableJob pojob = this.pauseJob;
                    if (pojob != null) pojob.cancel(null);
                    this.pauseJob = SuspendCall.launch(this.serviceScope, null, null,
                            new PauseJob(duration, this, null), 3);

                    return Service.START_STICKY;
                }
                case "app.miverio.maxablock.action.RESUME":
                    resumeFiltering();
                    return Service.START_STICKY;
            }
        }

        // Every non-control start builds the notification and goes foreground before the early
        // returns below, including when a tunnel already exists.
        Notification notification = NotificationFactory.build(this,
                DailyStats.format(this.getState().stats.flow.getValue()),
                this.getState().status.flow.getValue());

        // Android 14 and later need an explicit foreground service type, so the special-use type
        // is passed there; older paths get 0.
        int fgsType = 0;
        if (Build.VERSION.SDK_INT >= 34) {
            fgsType = ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE;
        }
        if (Build.VERSION.SDK_INT >= 34) {
            ForegroundCompat.startTyped(this, notification, fgsType);
        } else if (Build.VERSION.SDK_INT >= 29) {
            ForegroundCompat.startCompat(this, notification, fgsType);
        } else {
            startForeground(1, notification);
        }

        // A repeated start while a tunnel exists or a start job is still active only refreshes the
        // foreground state, so a second tunnel is never set up.
        if (this.tunnel != null) return Service.START_STICKY;

        CancellableJob sjob = this.startJob;
        if (sjob != null && sjob.isActive()) return Service.START_STICKY;

        publishState(new VpnState(VpnStatus.STARTING, 2));
        // Any pending stop job is cancelled before the new start job runs, so it cannot act on the
        // tunnel being built.
        CancellableJob old = this.stopJob;
        if (old != null) old.cancel(null);

        this.stopJob = SuspendCall.launch(this.serviceScope,
                null, null, new VpnJob(this, null, (byte) 0), 3);

        this.startJob = SuspendCall.launch(this.serviceScope,
                null, null, new ServiceCoroutine(this, null, (byte) 1), 3);

        return Service.START_STICKY;
    }

    @Override
    public final void onRevoke() {
        // On revocation by the system, runs the VpnJob tagged 4 and then takes the same shutdown
        // path as an explicit stop.
        SuspendCall.launch(this.serviceScope, null, null, new VpnJob(this, null, (byte) 4), 3);
        this.stopFiltering();
    }

    @Override
    public final void onDestroy() {
        // Unlike stopFiltering, the individual jobs are not cancelled here; cancelling
        // serviceScope below covers any that are still running in it.
        this.tunnel = null;
        ThreadPoolExecutor exec = this.executor;
        if (exec != null) exec.shutdownNow();
        publishState(new VpnState(null, 3));
        BlockSettingsRepository repository = this.getState();
        SuspendCall.launch(repository.scope, null, null, new ClearRepositoryJob(repository, null, (byte) 7), 3);

        ScopeUtils.cancel(this.serviceScope, null);

        super.onDestroy();
    }

    public final ParcelFileDescriptor establishTunnel(ConfigBundle config) {
        VpnService.Builder builder = new VpnService.Builder()
                .setSession(this.getString(R.string.app_name))
                .addAddress("10.111.222.1", 32)
                .addDnsServer("10.111.222.2")
                .addRoute("10.111.222.2", 32)
                .setMtu(1500)
                .setBlocking(false);

        if (Build.VERSION.SDK_INT >= 29) {
            BuilderCompat.configureForApi29(builder);
        }

        // Packages are excluded one at a time, so a package that cannot be excluded, for example
        // one that is not installed, is logged and skipped without failing the tunnel.
        for (String pkg : PackageUtils.withoutPackage(config.excludedApps, this.getPackageName())) {
            try {
                builder.addDisallowedApplication(pkg).getClass();
            } catch (Exception ex) {
                Log.w("DnsVpnService", "Cannot exclude " + pkg, ex);
            }
        }

        return builder.establish();
    }

    /**
     * Converts each upstream server's raw bytes into an InetAddress. getByAddress accepts only 4-
     * or 16-byte arrays and otherwise throws a checked UnknownHostException, which is rethrown
     * unchecked. Both fields are assigned only after every entry converts, so one bad entry leaves
     * the previous servers and IPv6 flag in place.
     */
    public final void applyConfig(ConfigBundle app) {
        try {
            Iterable servers = (Iterable) app.upstream.servers;
            List<InetAddress> addrs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(servers, 10));
            for (byte[] bytes : (Iterable<byte[]>) servers) {
                addrs.add(InetAddress.getByAddress(bytes));
            }
            this.upstreamServers = addrs;
            this.useIpv6Only = app.useIpv6Only;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Builds the RuleSet from every configured blocklist source, the category set and the
     * allowlist. Each source is parsed at most once and then served from the BlocklistStore cache,
     * and the store's lock spans both the lookup and the load so concurrent callers cannot parse
     * the same source twice.
     */
    public final RuleSet loadBlocklists(ConfigBundle app) {
        Iterable sources = (Iterable) app.blocklists;
        List<Set<String>> blocklists = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sources, 10));
        for (BlocklistSource source : (Iterable<BlocklistSource>) sources) {
            BlocklistStore store = this.getApp().lists;
            Set set;
            synchronized (store) {
                set = (Set) ((HashMap) store.cache).get(source);
                if (set == null) {
                    // a downloaded copy takes precedence over the bundled asset
                    File file = new File(store.directory, source.id + ".txt");
                    try {
                        InputStream stream;
                        if (!file.exists()) {
                            stream = store.app.getAssets().open(source.assetPath);
                        } else {
                            stream = new FileInputStream(file);
                        }
                        try (BufferedReader reader = new BufferedReader(
                                new InputStreamReader(stream, Charsets.UTF_8), 8192)) {
                            // Each line of the source becomes one set entry, read through a
                            // buffered UTF-8 reader with an 8192-character buffer that the try
                            // block closes.
                            set = SequencesKt.toHashSet(new LineSequence(new LineReader(reader, (byte) 0)));
                        }
                    } catch (Exception e) {
                        Log.w("BlocklistStore", "Cannot load " + source.id, e);
                        // A source that fails to load is cached as an empty set, so later calls
                        // reuse that empty set instead of retrying.
                        set = SetsKt.emptySet();
                    }
                    ((HashMap) store.cache).put(source, set);
                }
            }
            blocklists.add(set);
        }

        // Category domains are added to the blocklist sets, and shouldBlockDomain checks every set
        // in the resulting list the same way.
        List<Set<String>> combined = CollectionsKt.plus(blocklists, CollectionsKt.listOf(app.categories));
        return new RuleSet(combined, app.allowlist);
    }

    /**
     * Handles one IPv4 packet of the given length read from the tunnel. Anything other than an
     * unfragmented UDP datagram to port 53 on DNS_VPN_ADDRESS that carries a standard query is
     * dropped silently. Queries that pass are either forwarded or answered here as blocked.
     */
    public final void handleOutgoingPacket(int length, byte[] bytes) {
        // IP and UDP header parsing
        DnsPacket dnsPkt = null;
        // 28 bytes is the smallest IPv4 header (20) plus a UDP header (8).
        if (length >= 28) {
            int versionIhl = bytes[0] & 0xFF;
            if (versionIhl >>> 4 == 4) {
                // IHL counts 32-bit words, so a first byte of 0x45 gives 5 << 2 = 20 bytes.
                int headerLen = (versionIhl & 0x0F) << 2;
                if (headerLen >= 20) {
                    int totalLen = PacketUtils.readUInt16(2, bytes);
                    // Protocol byte 17 is UDP, and the declared total length must fit within the
                    // bytes read and leave room for the UDP header.
                    if (totalLen <= length && totalLen >= headerLen + 8 && ((bytes[9] & 0xFF) == 17)) {
                        int frag = PacketUtils.readUInt16(6, bytes);
                        // The 0x3FFF mask keeps the more-fragments flag and the fragment offset,
                        // so every fragment, first or later, is rejected while the don't-fragment
                        // bit is ignored.
                        if ((frag & 0x3FFF) == 0) { // not fragmented
                            int udpLen = PacketUtils.readUInt16(headerLen + 4, bytes);
                            // The UDP length includes its own 8-byte header, so the payload runs
                            // from headerLen + 8 to headerLen + udpLen and excludes any trailing
                            // bytes inside the IP total length.
                            if (udpLen >= 8 && headerLen + udpLen <= totalLen) {
                                byte[] srcAddr = Arrays.copyOfRange(bytes, 12, 16);
                                byte[] dstAddr = Arrays.copyOfRange(bytes, 16, 20);

                                int srcPort = PacketUtils.readUInt16(headerLen, bytes);
                                int dstPort = PacketUtils.readUInt16(headerLen + 2, bytes);
                                byte[] payload = Arrays.copyOfRange(bytes, headerLen + 8, headerLen + udpLen);

                                dnsPkt = new DnsPacket();
                                dnsPkt.sourceAddress = srcAddr;
                                dnsPkt.destAddress = dstAddr;
                                dnsPkt.sourcePort = srcPort;
                                dnsPkt.destPort = dstPort;
                                dnsPkt.payload = payload;
                            }
                        }
                    }
                }
            }
        }

        if (dnsPkt == null) return;

        if (dnsPkt.destPort != 53 || !Arrays.equals(dnsPkt.destAddress, DNS_VPN_ADDRESS)) {
            return;
        }

        DnsQuestion query = parseQuery(dnsPkt.payload);
        if (query == null) return;

        // While paused, or when the name is not blocked, the query is queued for forwarding; if
        // the executor is null, as after a stop, the query is dropped.
        if (pauseUntil > System.currentTimeMillis() || !shouldBlockDomain(ruleSet, query.name)) {
            ThreadPoolExecutor exec = this.executor;
            if (exec != null) {
                exec.execute(new ForwardQueryTask(this, dnsPkt, (byte) 6));
            }
            return;
        }

        // The reply is wrapped in an IP/UDP packet built from the query's addresses and ports, and
        // it is written before the counters change.
        byte[] blockedResponse = buildBlockedResponse(
                dnsPkt.payload, query, this.useIpv6Only);
        writeToTunnel(PacketUtils.buildResponse(dnsPkt, blockedResponse));

        BlockSettingsRepository repository = getState();
        String domain = query.name;
        long now = System.currentTimeMillis();
        // The read and replace of DailyStats happen under statsLock, so concurrent blocks cannot
        // lose an increment. For example, stored totals 41 and 7 for yesterday become 42, 1 and
        // today's epoch day, while on the same day they become 42 and 8.
        synchronized (repository.statsLock) {
            long todayEpochDay = LocalDate.now().toEpochDay();
            DailyStats current = repository.statsFlow.getValue();
            DailyStats updated;
            if (current.day == todayEpochDay) {
                updated = new DailyStats(current.totalBlocked + 1L, current.blockedToday + 1L, current.day);
            } else {
                updated = new DailyStats(current.totalBlocked + 1L, 1L, todayEpochDay);
            }
            repository.statsFlow.update(null, updated);
        }
        repository.blockedLog.add(new LogEntry(0L, domain, now));
        repository.dirty.set(true);
    }

    // Reads the first question of a standard DNS query; returns null for anything else.
    private static DnsQuestion parseQuery(byte[] payload) {
        if (payload.length < 12) return null;
        int flags = DnsCodec.readUInt16(2, payload);
        // QR must be 0 (query), opcode 0, and at least one question
        if ((flags & 0x8000) != 0 || (flags & 0x7800) != 0 || DnsCodec.readUInt16(4, payload) < 1) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        // Names start at offset 12, right after the fixed header. For example, labels of length 7
        // "example", 3 "com" and 0 at offsets 12, 20 and 24 give "example.com"; QTYPE is read at
        // 25 and the question ends at 29.
        int pos = 12;
        do {
            if (pos >= payload.length) return null;
            byte labelByte = payload[pos];
            int labelLen = labelByte & 0xFF;
            int start = pos + 1;
            if (labelLen == 0) {
                // terminating zero, QTYPE and QCLASS
                pos += 5;
                if (pos > payload.length) return null;
                // Here start points at QTYPE, and the returned end offset is where the question
                // stops and an answer record would begin.
                int type = DnsCodec.readUInt16(start, payload);
                int id = DnsCodec.readUInt16(0, payload);
                return new DnsQuestion(id, name.toString(), type, pos);
            }
            // compressed or extended labels are not accepted
            if ((labelByte & 0xC0) != 0) return null;
            pos = start + labelLen;
            if (pos > payload.length) return null;
            if (name.length() > 0) {
                name.append('.');
            }
            for (; start < pos; start++) {
                // Each byte is lowercased as a single char, so matching ignores case for ASCII
                // names.
                name.append(Character.toLowerCase((char) (payload[start] & 0xFF)));
            }
        } while (name.length() <= 253);
        return null;
    }

    // Builds the reply for a blocked query: NXDOMAIN, or an all-zero A/AAAA answer.
    private static byte[] buildBlockedResponse(byte[] request, DnsQuestion query, boolean answerNxdomain) {
        int type = query.type;
        int addressLen;
        // The address length is 4 for type A (1) and 16 for AAAA (28); other types, and the
        // NXDOMAIN case, get no answer record, only the echoed question.
        if (!answerNxdomain) {
            if (type == 1) {
                addressLen = 4;
            } else if (type == 28) {
                addressLen = 16;
            } else {
                addressLen = 0;
            }
        } else {
            addressLen = 0;
        }
        int end = query.end;
        int questionLen = end - 12;
        // An answer record is 12 bytes of fixed fields (2 pointer, 2 type, 2 class, 4 TTL, 2
        // length) plus the address, whose bytes stay zero from array initialisation. For type A,
        // 16 bytes are appended after the question.
        int answerLen = addressLen > 0 ? addressLen + 12 : 0;
        byte[] response = new byte[end + answerLen];
        // Only the RD bit is copied from the request. 0x8080 sets QR and RA with RCODE 0, and
        // 0x8083 adds RCODE 3, NXDOMAIN.
        int recursionDesired = DnsCodec.readUInt16(2, request) & 0x100;
        int flags = answerNxdomain ? recursionDesired | 0x8083 : recursionDesired | 0x8080;
        DnsCodec.writeUInt16(response, 0, query.id);
        DnsCodec.writeUInt16(response, 2, flags);
        DnsCodec.writeUInt16(response, 4, 1);
        DnsCodec.writeUInt16(response, 6, answerLen > 0 ? 1 : 0);
        // Copies the question from offset 12 up to query.end; only the first question is echoed,
        // so the question count is always written as 1.
        System.arraycopy(request, 12, response, 12, questionLen);
        if (answerLen > 0) {
            // name pointer to the question, type, class IN, TTL 60, address length
            DnsCodec.writeUInt16(response, end, 49164);
            DnsCodec.writeUInt16(response, end + 2, type);
            DnsCodec.writeUInt16(response, end + 4, 1);
            // The 32-bit TTL is written as two 16-bit halves, 0 and then 60.
            DnsCodec.writeUInt16(response, end + 6, 0);
            DnsCodec.writeUInt16(response, end + 8, 60);
            end += 10;
            DnsCodec.writeUInt16(response, end, addressLen);
        }
        return response;
    }

    /**
     * Returns false for a name that is empty once trailing dots are removed, such as a lone ".",
     * and for any allowlist match, so the allowlist overrides every blocklist. Otherwise returns
     * true if any blocklist set matches the trimmed name.
     */
    private boolean shouldBlockDomain(RuleSet ruleSet, String domain) {
        Set<String> allowlist = ruleSet.allowlist;
        String domainLower = domain.toLowerCase(Locale.ROOT);
        String endWithDot = StringsKt.trimEnd(domainLower, '.');

        if (endWithDot.length() == 0) return false;

        if (!((Collection) allowlist).isEmpty()) {
            if (RuleSet.contains(allowlist, endWithDot)) return false;
        }

        for (Set<String> set : ruleSet.blocklists) {
            if (RuleSet.contains(set, endWithDot)) return true;
        }

        return false;
    }

    /**
     * Writes are serialised on tunnelLock so packets from different threads cannot interleave.
     * With no tunnel the packet is dropped, and write errors are logged at debug level and
     * swallowed.
     */
    public final void writeToTunnel(byte[] buffer) {
        synchronized (this.tunnelLock) {
            ParcelFileDescriptor fd = this.tunnel;
            if (fd == null) return;
            try {
                Os.write(fd.getFileDescriptor(), buffer, 0, buffer.length);
            } catch (Exception ex) {
                Log.d("DnsVpnService", "Write to tunnel failed: " + ex.getMessage());
            }
        }
    }

    /**
     * Nulling the executor makes handleOutgoingPacket drop queries it would forward, and resetting
     * pauseUntil means a later start begins unpaused. stopForeground(1) removes the notification
     * before the service stops itself.
     */
    public final void stopFiltering() {
        CancellableJob sj = this.startJob;
        if (sj != null) sj.cancel(null);
        CancellableJob pj = this.pauseJob;
        if (pj != null) pj.cancel(null);
        CancellableJob oj = this.stopJob;
        if (oj != null) oj.cancel(null);
        CancellableJob rj = this.resumeJob;
        if (rj != null) rj.cancel(null);

        this.tunnel = null;
        ThreadPoolExecutor exec = this.executor;
        if (exec != null) exec.shutdownNow();
        this.executor = null;
        this.pauseUntil = 0L;

        publishState(new VpnState(null, 3));

        BlockSettingsRepository repository = this.getState();
        SuspendCall.launch(repository.scope, null, null, new ClearRepositoryJob(repository, null, (byte) 7), 3);

        stopForeground(1);
        stopSelf();
    }

    /**
     * The tile is asked to rebind so it redraws from the new status; any exception from that
     * request is ignored.
     */
    public final void publishState(VpnState state) {
        this.getState().statusFlow.update(null, state);
        try {
            TileService.requestListeningState(this, new ComponentName(this, ProtectionTileService.class));
        } catch (Exception ignored) {
        }
    }

    /**
     * Without a tunnel there is nothing to resume, so this stops fully; otherwise clearing
     * pauseUntil makes the next packet go through the rule checks again.
     */
    public final void resumeFiltering() {
        if (this.tunnel == null) {
            stopFiltering();
            return;
        }
        CancellableJob pj = this.pauseJob;
        if (pj != null) pj.cancel(null);
        pauseUntil = 0L;
        publishState(new VpnState(VpnStatus.ON, 2));
    }
}
