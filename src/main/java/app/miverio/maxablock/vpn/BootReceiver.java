/*
 * Reacts to device boot and to this app being replaced by an update, ignores every other action,
 * and hands the work to BootTask in the app's shared scope. goAsync keeps the broadcast open after
 * onReceive returns until its PendingResult is finished. That result is passed to BootTask
 * together with a flag saying whether the trigger was a boot.
 */
package app.miverio.maxablock.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.miverio.maxablock.MaxaBlockApp;

import kotlin.jvm.internal.Intrinsics;

import unnamed.BootTask;
import unnamed.SuspendCall;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // These getClass calls only force a NullPointerException on null arguments.
        context.getClass();
        intent.getClass();
        boolean isBoot;
        isBoot = Intrinsics.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED");
        if (isBoot || Intrinsics.areEqual(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")) {
            Context applicationContext;
            applicationContext = context.getApplicationContext();
            applicationContext.getClass();
            MaxaBlockApp app;
            app = (MaxaBlockApp)applicationContext;
            BroadcastReceiver.PendingResult pendingResult;
            pendingResult = this.goAsync();
            
            SuspendCall.launch(app.scope,
                null, null, new BootTask(app, isBoot, context, pendingResult, null), 3);
        }

    }
}
