/*
 * Stand-in for androidx.activity's enableEdgeToEdge pieces: SystemBarStyle.auto, its dark-mode
 * check, the per-API EdgeToEdge implementations, the controller that applies them, the helper view
 * that re-applies them on configuration changes, and the default content layout params.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsetsController

/** SystemBarStyle.auto's detectDarkMode: the night bit of the resources' ui mode. */
class StyleScrim(tag: Byte) : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean =
        (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}

class SystemBarStyle(
    private val lightScrim: Int,
    private val darkScrim: Int,
    private val detectDarkMode: StyleScrim,
) {
    fun isDark(resources: Resources): Boolean = detectDarkMode.invoke(resources)

    fun scrim(isDark: Boolean): Int = if (isDark) darkScrim else lightScrim
}

open class EdgeToEdgeImpl {
    /** adjustLayoutInDisplayCutoutMode. */
    open fun a(window: Window) {}

    @Suppress("DEPRECATION")
    open fun setUp(
        statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle, window: Window, view: View,
        statusBarIsDark: Boolean, navigationBarIsDark: Boolean,
    ) {
        view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        window.statusBarColor = statusBarStyle.scrim(statusBarIsDark)
        window.navigationBarColor = navigationBarStyle.scrim(navigationBarIsDark)
    }
}

open class EdgeToEdgeApi28 : EdgeToEdgeImpl() {
    override fun a(window: Window) {
        window.attributes.layoutInDisplayCutoutMode = 1 // SHORT_EDGES
    }
}

/** From API 29 the system enforces the contrast of the navigation bar, so both bars are transparent. */
open class EdgeToEdgeApi29 : EdgeToEdgeApi28() {
    @Suppress("DEPRECATION")
    override fun setUp(
        statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle, window: Window, view: View,
        statusBarIsDark: Boolean, navigationBarIsDark: Boolean,
    ) {
        super.setUp(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark)
        // Both bar colours become transparent and navigation contrast is enforced whatever the
        // styles. androidx does this only for styles from SystemBarStyle.auto, and otherwise uses
        // the style's light or dark scrim and leaves navigation contrast off.
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        window.isStatusBarContrastEnforced = false
        window.isNavigationBarContrastEnforced = true
    }
}

open class EdgeToEdgeApi30 : EdgeToEdgeApi29() {
    override fun a(window: Window) {
        window.attributes.layoutInDisplayCutoutMode = 3 // ALWAYS
    }

    override fun setUp(
        statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle, window: Window, view: View,
        statusBarIsDark: Boolean, navigationBarIsDark: Boolean,
    ) {
        super.setUp(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark)
        window.setDecorFitsSystemWindows(false)
        val light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        val lightNav = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
        window.insetsController?.setSystemBarsAppearance(
            (if (statusBarIsDark) 0 else light) or (if (navigationBarIsDark) 0 else lightNav), light or lightNav,
        )
    }
}

open class EdgeToEdgeApi35 : EdgeToEdgeApi30()

class EdgeToEdgeController(
    private val impl: EdgeToEdgeImpl,
    private val statusBarStyle: SystemBarStyle,
    private val navigationBarStyle: SystemBarStyle,
    private val activity: ComponentActivity,
    private val view: View,
) : Runnable {
    override fun run() {
        val resources = view.resources
        impl.setUp(
            statusBarStyle, navigationBarStyle, activity.window, view,
            statusBarStyle.isDark(resources), navigationBarStyle.isDark(resources),
        )
    }
}

/** Hidden helper view: re-applies the bar styles when the configuration (e.g. night mode) changes. */
class EdgeToEdgeView(private val controller: EdgeToEdgeController, context: Context) : View(context) {
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        controller.run()
    }
}

object LayoutParamsHolder {
    @JvmField
    val a = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}
