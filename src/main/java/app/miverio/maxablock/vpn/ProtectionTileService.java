/*
 * Quick settings tile that shows and toggles protection based on the repository's VpnState.
 * onStartListening draws the tile from the current status. onClick sends DnsVpnService the stop
 * action, starts the VPN when consent already exists, or otherwise opens MainActivity.
 */
package app.miverio.maxablock.vpn;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.net.VpnService;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import app.miverio.maxablock.MaxaBlockApp;
import app.miverio.maxablock.R;
import app.miverio.maxablock.ui.MainActivity;

import unnamed.ServiceStarter;
import unnamed.SuspendCall;
import unnamed.TileAction;
import unnamed.VpnState;
import unnamed.VpnStatus;

public final class ProtectionTileService extends TileService {

    public final MaxaBlockApp getApp() {
        Application application = this.getApplication();
        return (MaxaBlockApp) application;
    }

    public final void updateTile(boolean on) {
        Tile tile = this.getQsTile();
        if (tile == null) return;
        // 2 and 1 are Tile.STATE_ACTIVE and Tile.STATE_INACTIVE.
        tile.setState(on ? 2 : 1);
        tile.setLabel(this.getString(R.string.app_name));
        if (Build.VERSION.SDK_INT >= 29) {
            tile.setSubtitle(this.getString(on ? R.string.status_protected : R.string.status_off));
        }
        tile.setIcon(Icon.createWithResource(this, R.drawable.ic_stat_shield));
        tile.updateTile();
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();
        // Every status other than OFF, including starting and paused, shows as on.
        this.updateTile(this.getApp().getRepository().status.flow.getValue().status != VpnStatus.OFF);
    }

    @Override
    public final void onClick() {
        super.onClick();
        boolean active = this.getApp().getRepository().status.flow.getValue().status != VpnStatus.OFF;
        if (active) {
            SuspendCall.launch(this.getApp().scope, null, null,
                    new TileAction(this, null, (byte) 0), 3);
            Intent intent = (new Intent(this, DnsVpnService.class))
                    .setAction("app.miverio.maxablock.action.STOP");
            this.startService(intent);
        } else {
            // A non-null prepare intent means VPN consent has not been granted yet, so the app is
            // opened and the tile is left unchanged.
            if (VpnService.prepare(this) != null) {
                Intent intent = (new Intent(this, MainActivity.class))
                        .addFlags(0x10000000);
                // Android 14 needs a PendingIntent here; 0x04000000 is FLAG_IMMUTABLE, and
                // 0x10000000 above is FLAG_ACTIVITY_NEW_TASK.
                if (Build.VERSION.SDK_INT >= 34) {
                    this.startActivityAndCollapse(PendingIntent.getActivity(this, 4, intent,
                            0x04000000));
                } else {
                    this.startActivityAndCollapse(intent);
                }
                return;
            }
            SuspendCall.launch(this.getApp().scope, null, null,
                    new TileAction(this, null, (byte) 1), 3);
            ServiceStarter.startVpn(this);
        }
        // The tile flips at once instead of waiting for the service to publish; the next
        // onStartListening redraws it from the real status.
        this.updateTile(!active);
    }
}
