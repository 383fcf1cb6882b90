/*
 * MainActivity's root content. The main section shows the protection state with its switch,
 * today's and the total blocked count, a warning while Private DNS is in use, and the recently
 * blocked domains; below it comes SettingsScreen, or the sub-screen the navigator opened (allowed
 * sites, custom blocked, excluded apps, about). An open choice (language, theme, upstream, adding
 * a domain) is shown as a dialog. Everything is read from the view model on every pass.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.VpnService
import android.text.format.DateFormat
import android.widget.EditText
import app.miverio.maxablock.R
import app.miverio.maxablock.ui.MainActivity
import app.miverio.maxablock.vpn.DnsVpnService
import kotlinx.coroutines.launch

class ContentSetter(private val activity: MainActivity, tag: Byte) : (Any?, Any?) -> Any? {
    private var shownDialog: DialogInterface? = null

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as ComposerImpl
        val model = activity.viewModel.getValue() as OwnerHolder
        // Settings is null until the first snapshot arrives; until then only the main section is
        // drawn, even when a route is set, because every sub-screen reads its lists from the
        // snapshot.
        val settings = model.settingsState.getValue() as SettingsState?
        val route = model.route.getValue() as String?
        if (route != null && settings != null) {
            // A sub-screen replaces both the main section and the settings screen for this pass;
            // clearing the route brings them back.
            subScreen(composer, model, settings, route)
        } else {
            mainSection(composer, model)
            if (settings != null) {
                SettingsScreen(
                    settings, model, activity, appVersion(), model.navigator, activity,
                    model.dialog, model.updateState, model.checkState,
                ).invoke(PaddingValues(), composer, 0)
            }
        }
        // Runs after drawing on every pass, whichever screen was drawn, so a choice opened from
        // the settings screen or a sub-screen gets its dialog; the route decides which domain set
        // an added domain goes to.
        syncDialog(model, settings, route)
        return Unit
    }

    private fun text(id: Int): String = activity.getString(id)

    /**
     * Adapts a plain block to the () -> Any? shape Section.item takes for its tap action, running
     * the block and then returning Unit.
     */
    private fun action(body: () -> kotlin.Unit): () -> Any? = object : () -> Any? {
        override fun invoke(): Any? {
            body()
            return Unit
        }
    }

    /**
     * versionName can be null, in which case the version shows as an empty string.
     */
    private fun appVersion(): String =
        activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""

    private fun mainSection(composer: ComposerImpl, model: OwnerHolder) {
        val ui = model.uiState.getValue() as MainUiState
        // Every status other than OFF counts as on, so the switch shows protected and a tap takes
        // the stop path.
        val on = ui.protection.status != VpnStatus.OFF
        Section.header(text(R.string.app_name), composer, 0)
        Section.item(
            text(if (on) R.string.status_protected else R.string.status_off),
            activity.getString(R.string.main_blocked_counts, ui.blockedToday, ui.blockedTotal),
            on, action { toggleProtection(model, on) }, composer, 0, 0,
        )
        // Compared with true so that a null value (not yet known) hides the warning just as false
        // does.
        if (model.privateDns.getValue() == true) {
            Section.item(text(R.string.private_dns_warning), text(R.string.private_dns_warning_desc), null, null, composer, 0, 4)
        }
        Section.header(text(R.string.recent_blocked), composer, 0)
        if (ui.recent.isEmpty()) Section.item(text(R.string.recent_none), null, null, null, composer, 0, 6)
        // The format follows the device's 12/24-hour setting; each entry's epoch-millisecond time
        // is shown as a time of day only.
        val time = DateFormat.getTimeFormat(activity)
        for (entry in ui.recent) {
            entry as LogEntry
            Section.item(entry.domain, time.format(entry.time), null, null, composer, 0, 4)
        }
    }

    /**
     * On: stores protection off, as the tile does, then stops the service. Off: asks for VPN consent
     * when it is missing, then starts the service.
     */
    private fun toggleProtection(model: OwnerHolder, on: Boolean) {
        if (on) {
            // The write runs in the model's scope and is not awaited, so the stop intent below is
            // sent at once.
            model.scope.launch { model.repository.setProtectionEnabled(false) }
            activity.startService(Intent(activity, DnsVpnService::class.java).setAction(ACTION_STOP))
            return
        }
        // prepare returns null when this app already holds VPN consent, otherwise the system
        // consent intent to show first.
        val consent = VpnService.prepare(activity)
        if (consent == null) {
            ServiceStarter.startVpn(activity)
        } else {
            // Only RESULT_OK starts the service; a cancelled consent leaves protection off.
            activity.startForResult(consent) { result -> if (result == Activity.RESULT_OK) ServiceStarter.startVpn(activity) }
        }
    }

    private fun subScreen(composer: ComposerImpl, model: OwnerHolder, settings: SettingsState, route: String) {
        // Clearing the route makes the next pass draw the main section and settings again.
        val back = action { model.route.setValue(null) }
        when (route) {
            OwnerHolder.ROUTE_ALLOWED, OwnerHolder.ROUTE_CUSTOM -> {
                val allowed = route == OwnerHolder.ROUTE_ALLOWED
                val key = domainsKey(route)
                Section.header(text(if (allowed) R.string.allowed_sites else R.string.custom_blocked), composer, 0)
                Section.item(text(R.string.back), null, null, back, composer, 0, 6)
                Section.item(text(R.string.add_domain), null, null, action { model.dialog.setValue(OwnerHolder.DIALOG_ADD_DOMAIN) }, composer, 0, 6)
                // Sorted so the rows keep a stable alphabetical order whatever order the set
                // iterates in; each row removes its own domain when tapped.
                for (domain in (if (allowed) settings.allowedSites else settings.customBlocked).sorted()) {
                    Section.item(domain, text(R.string.tap_to_remove), null, action { model.editDomains(key, domain, false) }, composer, 0, 4)
                }
            }
            OwnerHolder.ROUTE_EXCLUDED -> {
                Section.header(text(R.string.excluded_apps), composer, 0)
                Section.item(text(R.string.back), null, null, back, composer, 0, 6)
                val pm = activity.packageManager
                // This app's own package is left out of the list.
                val apps = pm.getInstalledApplications(0).filter { it.packageName != activity.packageName }
                // Sorting on the lower-cased label keeps, for example, "alpha" and "Beta" in
                // alphabetical order regardless of case.
                for (app in apps.sortedBy { it.loadLabel(pm).toString().lowercase() }) {
                    val pkg = app.packageName
                    // The switch state is membership in excludedApps, and a tap asks the model to
                    // toggle that package.
                    Section.item(
                        app.loadLabel(pm).toString(), pkg, pkg in settings.excludedApps,
                        action { model.toggleExcluded(pkg) }, composer, 0, 0,
                    )
                }
            }
            else -> {
                // Every other route, including an unknown one, shows the about screen.
                Section.header(text(R.string.about), composer, 0)
                Section.item(text(R.string.back), null, null, back, composer, 0, 6)
                Section.item(text(R.string.app_name), activity.getString(R.string.version, appVersion()), null, null, composer, 0, 4)
                Section.item(text(R.string.about_desc), null, null, null, composer, 0, 6)
            }
        }
    }

    /** The domain set a sub-screen edits: the custom blocked domains on ROUTE_CUSTOM, else the allowed sites. */
    private fun domainsKey(route: String?): PrefKey<Set<String>> =
        if (route == OwnerHolder.ROUTE_CUSTOM) BlockSettingsRepository.CUSTOM_BLOCKED_KEY else BlockSettingsRepository.ALLOWED_KEY

    /** Shows the open choice as a dialog; closing the dialog clears the choice. */
    private fun syncDialog(model: OwnerHolder, settings: SettingsState?, route: String?) {
        val kind = model.dialog.getValue() as String?
        if (kind == null) {
            // Dismissing here covers a choice cleared from elsewhere; whether the dismiss listener
            // runs before or after shownDialog is cleared, the choice ends up null.
            shownDialog?.dismiss()
            shownDialog = null
            return
        }
        // An already shown dialog is kept as is, so later passes never stack a second copy; the
        // settings are needed for the preselected item.
        if (shownDialog != null || settings == null) return
        val builder = AlertDialog.Builder(activity)
        when (kind) {
            OwnerHolder.DIALOG_THEME -> {
                val labels = arrayOf(text(R.string.theme_system), text(R.string.theme_light), text(R.string.theme_dark))
                // The labels are in Theme declaration order, so the ordinal preselects the current
                // theme and which maps back directly, e.g. tapping the third label (2) gives
                // Theme.DARK.
                builder.setTitle(R.string.theme).setSingleChoiceItems(labels, settings.theme.ordinal) { d, which ->
                    model.chooseTheme(Theme.entries[which])
                    // Dismissing fires the dismiss listener below, which clears the choice.
                    d.dismiss()
                }
            }
            OwnerHolder.DIALOG_UPSTREAM -> {
                val labels = arrayOf(text(R.string.upstream_cloudflare), text(R.string.upstream_quad9), text(R.string.upstream_google))
                builder.setTitle(R.string.upstream).setSingleChoiceItems(labels, settings.upstream.ordinal) { d, which ->
                    model.chooseUpstream(Upstream.entries[which])
                    d.dismiss()
                }
            }
            OwnerHolder.DIALOG_LANGUAGE -> {
                // Index 0 stands for following the system language (a null tag); the listed
                // choices follow, shifted by one.
                val tags = listOf<String?>(null) + Languages.choices
                val labels = tags.map { Languages.displayName(it) ?: text(R.string.language_system) }.toTypedArray()
                // indexOf gives -1 when the current tag is not among the choices; maxOf turns that
                // into 0, preselecting the system entry.
                builder.setTitle(R.string.language).setSingleChoiceItems(labels, maxOf(0, tags.indexOf(Languages.current()))) { d, which ->
                    model.chooseLanguage(tags[which])
                    d.dismiss()
                }
            }
            else -> {
                // Reached for the add-domain choice and any other kind; with no custom route the
                // typed domain goes to the allowed sites.
                val key = domainsKey(route)
                val input = EditText(activity)
                input.setHint(R.string.domain_hint)
                input.isSingleLine = true
                builder.setTitle(R.string.add_domain).setView(input)
                    .setPositiveButton(android.R.string.ok) { _, _ -> model.editDomains(key, input.text.toString(), true) }
                    .setNegativeButton(android.R.string.cancel, null)
            }
        }
        // The identity check keeps a late dismiss of a dialog that is no longer the shown one from
        // clearing a newer choice.
        builder.setOnDismissListener { closed ->
            if (shownDialog === closed) {
                shownDialog = null
                model.dialog.setValue(null)
            }
        }
        // show returns the dialog, which is remembered so the next passes skip building it again.
        shownDialog = builder.show()
    }

    private companion object {
        /**
         * The intent action that DnsVpnService receives to stop filtering.
         */
        const val ACTION_STOP = "app.miverio.maxablock.action.STOP"
    }
}
