/*
 * Sets up process-wide state when the app starts: a coroutine scope on the IO dispatcher combined
 * with a job, a counter flow starting at 0, a settings repository and a block-list cache. It then
 * registers two notification channels, sets up two periodic background jobs and finally launches a
 * startup sync in the shared scope. Other components such as UpdateCheckWorker and BootReceiver
 * cast the application context to this class to reach the repository and the scope, so they rely
 * on onCreate having finished.
 */
package app.miverio.maxablock;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import app.miverio.maxablock.data.ListUpdateWorker;
import app.miverio.maxablock.data.UpdateCheckWorker;

import java.io.File;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import unnamed.BlocklistCache;
import unnamed.BlockSettingsRepository;
import unnamed.ConstraintDefaults;
import unnamed.CoroutineContexts;
import unnamed.CoroutineScope;
import unnamed.CoroutineScopes;
import unnamed.DefaultClock;
import unnamed.NetworkConstraints;
import unnamed.PeriodicWorkRequest;
import unnamed.PeriodicWorkRequestBuilder;
import unnamed.StartupSync;
import unnamed.StateFlowImpl;
import unnamed.StateFlows;
import unnamed.SavedStateOwners;
import unnamed.SuspendCall;
import unnamed.WorkManager;
import unnamed.WorkRequestBuilder;

public final class MaxaBlockApp extends Application {
    /**
     * Shared by the repository, the startup sync and boot handling; nothing here cancels it, so
     * its work lasts as long as the process.
     */
    public final CoroutineScope scope;
    public final StateFlowImpl<Integer> stateCounter;
    public BlockSettingsRepository repository;
    public BlocklistCache listManager;
    public BlocklistCache lists;

    public MaxaBlockApp() {
        CoroutineScope scope;
        scope = CoroutineScopes.create(CoroutineContexts.plus(SavedStateOwners.getIoDispatcher(), DefaultClock.job));
        this.scope = scope;
        this.stateCounter = StateFlows.MutableStateFlow(0);
    }


    /**
     * Fails with an uninitialized-property error instead of returning null when called before
     * onCreate has assigned the field.
     */
    public final BlockSettingsRepository getRepository() {
        BlockSettingsRepository repository = this.repository;
        if (repository != null) {
            return repository;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("repository");
            throw null;
        }
    }


    @Override
    public final void onCreate() {
        super.onCreate();
        CoroutineScope scope;
        // The repository is bound to the same scope that later runs StartupSync.
        this.repository = new BlockSettingsRepository(this, scope = this.scope);
        BlocklistCache cache;
        cache = new BlocklistCache();
        cache.app = this;
        File filesDir;
        filesDir = this.getFilesDir();
        File listsDir;
        listsDir = new File(filesDir, "lists");
        // The return value is ignored, so a lists directory that already exists is fine.
        listsDir.mkdirs();
        cache.directory = listsDir;
        cache.entries = new HashMap();
        cache.cache = cache.entries;

        this.listManager = cache;
        this.lists = cache;
        NotificationChannel channel;
        // Notifications must use the ids protection and updates to land in these channels;
        // creating an existing channel again on each start does not duplicate it.
        channel = new NotificationChannel("protection", this.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(this.getString(R.string.notification_channel_description));
        channel.setShowBadge(false);
        NotificationManager mgr;
        Object service;
        service = this.getSystemService(NotificationManager.class);
        mgr = (NotificationManager)service;
        mgr.createNotificationChannel(channel);
        NotificationChannel updateChannel;
        updateChannel = new NotificationChannel("updates", this.getString(R.string.update_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
        Object updateService;
        updateService = this.getSystemService(NotificationManager.class);
        NotificationManager updateMgr;
        updateMgr = (NotificationManager)updateService;
        updateMgr.createNotificationChannel(updateChannel);
        NetworkConstraints constraints;
        constraints = ConstraintDefaults.DEFAULT;
        
        WorkManager wm;
        wm = WorkManager.getInstance(this);
        
        // Background jobs: block-list refresh and app update check
        WorkRequestBuilder req;
        req = new PeriodicWorkRequestBuilder(ListUpdateWorker.class);
        NetworkConstraints constraints2;
        constraints2 = ConstraintDefaults.DEFAULT;
        
        // Both periodic requests share this one default constraints object.
        req.workSpec.constraints = constraints2;
        
        PeriodicWorkRequest workReq;
        workReq = ((PeriodicWorkRequestBuilder)req.setInitialDelay(1L)).build();
        // Each request is passed under its own name, lists here and app-update below, with initial
        // delays of 1 and 2 respectively.
        wm.a("lists", workReq);
        WorkRequestBuilder updateReq;
        updateReq = new PeriodicWorkRequestBuilder(UpdateCheckWorker.class);
        updateReq.workSpec.constraints = constraints2;

        wm.a("app-update", ((PeriodicWorkRequestBuilder)updateReq.setInitialDelay(2L)).build());

        // Launched only after the repository and the list cache are assigned, so StartupSync,
        // which is given this application, sees both fields set.
        SuspendCall.launch(scope,
            null,
            null, new StartupSync(this, null, (byte) 5), 3);
    }

}
