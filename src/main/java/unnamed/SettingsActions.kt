/*
 * The click handlers of SettingsScreen's rows, told apart by their tag byte like the lambda classes
 * the compiler merged them into. Each one acts through the view model, the navigator, the open
 * choice or the activity it captured, and returns Unit.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import android.util.Log

/** 9: turn one block-list source on or off; 10: download the enabled lists now. */
class BlocklistAction(private val first: Any?, private val second: Any?, private val third: Any?, private val tag: Byte) : () -> Any? {
    override fun invoke(): Any? {
        val model = first as OwnerHolder
        when (tag.toInt()) {
            9 -> model.toggleSource(second as BlocklistSource, third as SettingsState)
            10 -> model.refreshLists(second as Context)
            else -> Failures.noBranchMatched()
        }
        return Unit
    }
}

/** Opens a sub-screen: 3 about, 4 allowed sites, 5 custom blocked, 6 excluded apps. */
class OpenSubScreenAction(private val navigator: (Any?) -> Any?, private val tag: Byte) : () -> Any? {
    override fun invoke(): Any? {
        navigator(
            when (tag.toInt()) {
                3 -> OwnerHolder.ROUTE_ABOUT
                4 -> OwnerHolder.ROUTE_ALLOWED
                5 -> OwnerHolder.ROUTE_CUSTOM
                6 -> OwnerHolder.ROUTE_EXCLUDED
                else -> Failures.noBranchMatched()
            },
        )
        return Unit
    }
}

/** Opens a choice: 19 language, 20 theme, 21 upstream resolver. */
class OpenChoiceAction(private val choice: MutableState, private val tag: Byte) : () -> Any? {
    override fun invoke(): Any? {
        choice.setValue(
            when (tag.toInt()) {
                19 -> OwnerHolder.DIALOG_LANGUAGE
                20 -> OwnerHolder.DIALOG_THEME
                21 -> OwnerHolder.DIALOG_UPSTREAM
                else -> Failures.noBranchMatched()
            },
        )
        return Unit
    }
}

/** Flips a switch setting: 0 NXDOMAIN answers, 1 start on boot. */
class ToggleSettingAction(private val model: OwnerHolder, private val state: SettingsState, private val tag: Byte) : () -> Any? {
    override fun invoke(): Any? {
        when (tag.toInt()) {
            0 -> model.setFlag(0, !state.nxdomain)
            1 -> model.setFlag(1, !state.autostart)
            else -> Failures.noBranchMatched()
        }
        return Unit
    }
}

/** 2: asks the system to stop optimising this app's battery use, or opens that settings list. */
class BatteryOptimizationAction(private val activity: Activity, tag: Byte) : () -> Any? {
    override fun invoke(): Any? {
        val pkg = activity.packageName
        val power = activity.getSystemService(PowerManager::class.java)
        val list = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        val request = if (power != null && !power.isIgnoringBatteryOptimizations(pkg)) {
            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$pkg"))
        } else list
        try {
            activity.startActivity(request)
        } catch (e: ActivityNotFoundException) {
            try {
                activity.startActivity(list)
            } catch (e2: ActivityNotFoundException) {
                Log.w("MaxaBlock", "No battery optimisation settings", e2)
            }
        }
        return Unit
    }
}

/** 11: runs the update check. */
class CheckUpdateAction(private val model: OwnerHolder, tag: Byte) : () -> Any? {
    override fun invoke(): Any? {
        model.checkForUpdate()
        return Unit
    }
}
