/*
 * Immutable value for the main screen: protection state, blocked counts for today and in total,
 * and a recent list. equals and hashCode both cover all four fields.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

// UI state of the main screen.
public final class MainUiState {
    public final VpnState protection;
    public final long blockedToday;
    public final long blockedTotal;
    public final List recent;

    public MainUiState(VpnState vpnState, long j, long j2, List list) {
        // getClass rejects a null state or list; the counts are not checked.
        vpnState.getClass();
        list.getClass();
        this.protection = vpnState;
        this.blockedToday = j;
        this.blockedTotal = j2;
        this.recent = list;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MainUiState)) {
            return false;
        }
        MainUiState mainUiState = (MainUiState) obj;
        if (!Intrinsics.areEqual(this.protection, mainUiState.protection)) {
            return false;
        }
        if (this.blockedToday != mainUiState.blockedToday) {
            return false;
        }
        return this.blockedTotal == mainUiState.blockedTotal && Intrinsics.areEqual(this.recent, mainUiState.recent);
    }

    public int hashCode() {
        // Mixes the fields in declared order with multiplier 31 through Util.combineHash, so
        // objects that are equal by equals always hash alike.
        return this.recent.hashCode() + Util.combineHash(Util.combineHash(this.protection.hashCode() * 31, 31, this.blockedToday), 31, this.blockedTotal);
    }

    public String toString() {
        return "MainUiState(protection=" + this.protection + ", blockedToday=" + this.blockedToday + ", blockedTotal=" + this.blockedTotal + ", recent=" + this.recent + ')';
    }
}
