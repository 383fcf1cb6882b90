/*
 * Background job that fetches update info, publishes it to the repository's tickState and posts a
 * notification when an update was found.
 */
package app.miverio.maxablock.data;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import app.miverio.maxablock.MaxaBlockApp;

import unnamed.BlockSettingsRepository;
import unnamed.Continuation;
import unnamed.Failure;
import unnamed.PendingCheck;
import unnamed.Success;
import unnamed.UpdateChecker;

public final class UpdateCheckWorker extends CoroutineWorker {
    public UpdateCheckWorker(Context context, WorkerParameters params) {
        super(context, params);
        context.getClass();
        params.getClass();
    }


    @Override
    public final Object doWork(Continuation continuation) {
        Context ctx;
        ctx = this.a;
        MaxaBlockApp appCtx;
        appCtx = (MaxaBlockApp)ctx;
        Object result;

        try {
            PendingCheck updateInfo;
            updateInfo = UpdateChecker.fetchUpdate();
            BlockSettingsRepository repository;
            repository = appCtx.getRepository();
            // A null result is stored as well, so the state is cleared when no update is
            // available.
            repository.tickState.setValue(updateInfo);
            if (updateInfo != null) {
                UpdateChecker.showUpdateNotification(ctx, updateInfo);
            }

            result = new Success();
        } catch (Exception e) {
            result = new Failure();
        }

        return result;
    }
}
