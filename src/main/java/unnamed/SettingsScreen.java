/*
 * Builds the settings screen in one composable body: a column with headed sections for block
 * lists, exceptions, general, advanced and about. Each row's title and summary come from
 * SettingsState and string resources and are resolved again on every run. Each row's click handler
 * is kept in the composer and rebuilt only when a value it captures reports a change. Handlers
 * capture the shared scope, navigator, prefs, activity or context, so a tap acts through those
 * objects and never through this class. The update row reads updateState and updateInfo on every
 * run, so its summary follows their current values.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;

import app.miverio.maxablock.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class SettingsScreen implements Function3<Object, Object, Object, Object> {
    public final SettingsState state;
    public final OwnerHolder scope;
    public final Context context;
    public final String appVersion;
    public final Function1<Object, Object> navigator;
    public final Activity activity;
    /**
     * Handed only to the language, theme and upstream handlers.
     */
    public final MutableState prefs;
    /**
     * updateState and updateInfo are read through getValue during composition and are never
     * written here.
     */
    public final MutableState updateState;
    public final MutableState updateInfo;

    public SettingsScreen(SettingsState state, OwnerHolder scope, Context context, String appVersion, Function1<Object, Object> navigator, Activity activity, MutableState prefs, MutableState updateState, MutableState updateInfo) {
        this.state = state;
        this.scope = scope;
        this.context = context;
        this.appVersion = appVersion;
        this.navigator = navigator;
        this.activity = activity;
        this.prefs = prefs;
        this.updateState = updateState;
        this.updateInfo = updateInfo;
    }

    /**
     * Returns Unit after drawing or skipping. Returns null early, after Failures.noBranchMatched(), when a source,
     * theme or upstream ordinal has no mapped string.
     */
    @Override
    public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
        PaddingValues layoutScope = (PaddingValues) scopeArg;
        ComposerImpl composer = (ComposerImpl) composerArg;
        int changed = (Integer) changedArg;
        // When bits 1–2 are empty, the layout scope is checked and its result is recorded. For
        // example, changed = 0 with composer.changed returning true gives changed = 4.
        if ((changed & 6) == 0) {
            changed |= composer.changed(layoutScope) ? 4 : 2;
        }
        // The body runs unless the masked bits equal 18. With changed = 4, 4 & 0x13 is 0, so it
        // runs. With changed = 18, it falls through to composer.Q().
        if (composer.shouldExecute(changed & 1, (changed & 0x13) != 18)) {
            Modifier modifier = CoroutineBuilders.verticalScroll(ArrangementAndPadding.padding(SizeKt.fillMaxSize, layoutScope), CoroutineBuilders.rememberScrollState(composer));
            MeasurePolicy measurePolicy = ColumnKt.columnMeasurePolicy(ArrangementAndPadding.Top, AlignmentAndNodeSetters.Start, composer, 0);
            // Long.hashCode folds the long composer.compositeKeyHash into the int key that is stored further down
            // under AlignmentAndNodeSetters.SetCompositeKeyHash.
            int compositeKeyHash = Long.hashCode(composer.compositeKeyHash);
            PersistentCompositionLocalMap localMap = composer.currentCompositionLocalMap();
            Modifier materialized = MaterializeAndFilter.materialize(composer, modifier);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode();
            } else {
                composer.useNode();
            }
            Updater.set(AlignmentAndNodeSetters.SetMeasurePolicy, composer, measurePolicy);
            Updater.set(AlignmentAndNodeSetters.SetResolvedCompositionLocals, composer, localMap);
            Integer keyHash = compositeKeyHash;
            Updater.set(AlignmentAndNodeSetters.SetCompositeKeyHash, composer, keyHash);
            Updater.z(composer);
            Updater.set(AlignmentAndNodeSetters.SetModifier, composer, materialized);
            Section.header(StringResourceAndLayout.stringResource(R.string.section_lists, composer), composer, 0);
            // The V key opened here is closed by the p(false) after the loop, so the rows the loop
            // emits stay grouped together.
            composer.V(618327413);
            SettingsState state = this.state;
            OwnerHolder scope = this.scope;
            // One row is emitted per BlocklistSource entry, in the order of the entries.
            ListItemIterator iterator = new ListItemIterator(BlocklistSource.entries, (byte) 0);
            while (iterator.hasNext()) {
                BlocklistSource entry = (BlocklistSource) iterator.next();
                int labelRes;
                // Ordinals 0–3 map to ads, trackers, malware and phishing. The description switch
                // below must use the same mapping. An entry past 3 stops the whole screen from
                // rendering.
                switch (entry.ordinal()) {
                    case 0:
                        labelRes = R.string.cat_ads;
                        break;
                    case 1:
                        labelRes = R.string.cat_trackers;
                        break;
                    case 2:
                        labelRes = R.string.cat_malware;
                        break;
                    case 3:
                        labelRes = R.string.cat_phishing;
                        break;
                    default:
                        Failures.noBranchMatched();
                        return null;
                }
                String label = StringResourceAndLayout.stringResource(labelRes, composer);
                int descRes;
                switch (entry.ordinal()) {
                    case 0:
                        descRes = R.string.cat_ads_desc;
                        break;
                    case 1:
                        descRes = R.string.cat_trackers_desc;
                        break;
                    case 2:
                        descRes = R.string.cat_malware_desc;
                        break;
                    case 3:
                        descRes = R.string.cat_phishing_desc;
                        break;
                    default:
                        Failures.noBranchMatched();
                        return null;
                }
                String description = StringResourceAndLayout.stringResource(descRes, composer);
                // The toggle shows on when the entry is in enabledSources. Rows that pass null
                // here show no toggle.
                Boolean selected = state.enabledSources.contains(entry);
                // The non-short-circuit | makes every composer check run on every pass, even after
                // an earlier one has already reported a change.
                boolean h = composer.changedInstance(scope) | composer.changed(entry.ordinal()) | composer.changedInstance(state);
                Object o = composer.rememberedValue();
                if (h || o == Composer.Empty) {
                    o = new BlocklistAction(scope, entry, state, (byte) 9);
                    composer.updateRememberedValue(o);
                }
                Section.item(label, description, selected, (Function0<?>) o, composer, 0, 0);
            }
            composer.p(false);
            String listsUpdateNow = StringResourceAndLayout.stringResource(R.string.lists_update_now, composer);
            long lastUpdated = state.lastUpdated;
            Context context = this.context;
            String lastUpdatedText;
            // Zero or a negative timestamp counts as never updated and shows the never-updated
            // text in place of a date.
            if (lastUpdated > 0L) {
                composer.V(1988756967);
                // Date and time are joined with one space and passed as the single format
                // argument, for example "<medium date> <time>".
                lastUpdatedText = StringResourceAndLayout.stringResource(R.string.lists_updated, new Object[]{DateFormat.getMediumDateFormat(context).format(Long.valueOf(lastUpdated)) + " " + DateFormat.getTimeFormat(context).format(Long.valueOf(lastUpdated))}, composer);
                composer.p(false);
            } else {
                composer.V(1989063433);
                lastUpdatedText = StringResourceAndLayout.stringResource(R.string.lists_never_updated, composer);
                composer.p(false);
            }
            // The update-now handler is rebuilt when scope, context or appVersion changes, because
            // it captures all three.
            boolean h2 = composer.changedInstance(scope) | composer.changedInstance(context);
            String appVersion = this.appVersion;
            boolean updateChanged = h2 | composer.changed(appVersion);
            Object o2 = composer.rememberedValue();
            if (updateChanged || o2 == Composer.Empty) {
                o2 = new BlocklistAction(scope, context, appVersion, (byte) 10);
                composer.updateRememberedValue(o2);
            }
            Section.item(listsUpdateNow, lastUpdatedText, null, (Function0<?>) o2, composer, 0, 4);
            Section.header(StringResourceAndLayout.stringResource(R.string.section_exceptions, composer), composer, 0);
            String allowedSites = StringResourceAndLayout.stringResource(R.string.allowed_sites, composer);
            // The summary ends with a middle dot and the list size. Three allowed sites give
            // "<desc> · 3", and an empty set gives "<desc> · 0".
            String allowedSitesDesc = StringResourceAndLayout.stringResource(R.string.allowed_sites_desc, composer) + " \u00b7 " + state.allowedSites.size();
            Function1<Object, Object> navigator = this.navigator;
            boolean h3 = composer.changed(navigator);
            Object allowedClick = composer.rememberedValue();
            if (h3 || allowedClick == Composer.Empty) {
                // The three exception rows and the About row share one navigator and differ only
                // in the OpenSubScreenAction byte tag: 4, 5, 6 and 3.
                allowedClick = new OpenSubScreenAction(navigator, (byte) 4);
                composer.updateRememberedValue(allowedClick);
            }
            Section.item(allowedSites, allowedSitesDesc, null, (Function0<?>) allowedClick, composer, 0, 4);
            String customBlocked = StringResourceAndLayout.stringResource(R.string.custom_blocked, composer);
            String customBlockedDesc = StringResourceAndLayout.stringResource(R.string.custom_blocked_desc, composer) + " \u00b7 " + state.customBlocked.size();
            boolean h4 = composer.changed(navigator);
            Object customClick = composer.rememberedValue();
            if (h4 || customClick == Composer.Empty) {
                customClick = new OpenSubScreenAction(navigator, (byte) 5);
                composer.updateRememberedValue(customClick);
            }
            Section.item(customBlocked, customBlockedDesc, null, (Function0<?>) customClick, composer, 0, 4);
            String excludedApps = StringResourceAndLayout.stringResource(R.string.excluded_apps, composer);
            String excludedAppsDesc = StringResourceAndLayout.stringResource(R.string.excluded_apps_desc, composer) + " \u00b7 " + state.excludedApps.size();
            boolean h5 = composer.changed(navigator);
            Object excludedClick = composer.rememberedValue();
            if (h5 || excludedClick == Composer.Empty) {
                excludedClick = new OpenSubScreenAction(navigator, (byte) 6);
                composer.updateRememberedValue(excludedClick);
            }
            Section.item(excludedApps, excludedAppsDesc, null, (Function0<?>) excludedClick, composer, 0, 4);
            Section.header(StringResourceAndLayout.stringResource(R.string.section_general, composer), composer, 0);
            String language = StringResourceAndLayout.stringResource(R.string.language, composer);
            String languageName = Languages.displayName(Languages.current());
            // A null display name falls back to the system-language string. Each branch opens its
            // own V key, and both are closed by the shared p(false) below.
            if (languageName == null) {
                composer.V(618391341);
                languageName = StringResourceAndLayout.stringResource(R.string.language_system, composer);
            } else {
                composer.V(618390070);
            }
            composer.p(false);
            Object languageClick = composer.rememberedValue();
            MutableState prefs = this.prefs;
            // Built only when the slot is empty. prefs is not checked, so the first handler stays
            // in place for the life of the slot. The theme and upstream handlers follow the same
            // rule.
            if (languageClick == Composer.Empty) {
                languageClick = new OpenChoiceAction(prefs, (byte) 19);
                composer.updateRememberedValue(languageClick);
            }
            Section.item(language, languageName, null, (Function0<?>) languageClick, composer, 3072, 4);
            String theme = StringResourceAndLayout.stringResource(R.string.theme, composer);
            int themeRes;
            // Theme ordinals 0–2 map to system, light and dark. Any other value stops rendering
            // like the source switch above.
            switch (state.theme.ordinal()) {
                case 0:
                    themeRes = R.string.theme_system;
                    break;
                case 1:
                    themeRes = R.string.theme_light;
                    break;
                case 2:
                    themeRes = R.string.theme_dark;
                    break;
                default:
                    Failures.noBranchMatched();
                    return null;
            }
            String themeName = StringResourceAndLayout.stringResource(themeRes, composer);
            Object themeClick = composer.rememberedValue();
            if (themeClick == Composer.Empty) {
                themeClick = new OpenChoiceAction(prefs, (byte) 20);
                composer.updateRememberedValue(themeClick);
            }
            Section.item(theme, themeName, null, (Function0<?>) themeClick, composer, 3072, 4);
            String autostart = StringResourceAndLayout.stringResource(R.string.autostart, composer);
            String autostartDesc = StringResourceAndLayout.stringResource(R.string.autostart_desc, composer);
            Boolean autostartEnabled = state.autostart;
            // Autostart and NXDOMAIN both use ToggleSettingAction over the same scope and state and differ only by
            // tag, 1 here and 0 below.
            boolean h6 = composer.changedInstance(scope) | composer.changedInstance(state);
            Object o3 = composer.rememberedValue();
            if (h6 || o3 == Composer.Empty) {
                o3 = new ToggleSettingAction(scope, state, (byte) 1);
                composer.updateRememberedValue(o3);
            }
            Section.item(autostart, autostartDesc, autostartEnabled, (Function0<?>) o3, composer, 0, 0);
            String battery = StringResourceAndLayout.stringResource(R.string.battery, composer);
            String batteryDesc = StringResourceAndLayout.stringResource(R.string.battery_desc, composer);
            Activity activity = this.activity;
            // The battery handler depends only on the activity.
            boolean activityChanged = composer.changedInstance(activity);
            Object batteryClick = composer.rememberedValue();
            if (activityChanged || batteryClick == Composer.Empty) {
                batteryClick = new BatteryOptimizationAction(activity, (byte) 2);
                composer.updateRememberedValue(batteryClick);
            }
            Section.item(battery, batteryDesc, null, (Function0<?>) batteryClick, composer, 0, 4);
            Section.header(StringResourceAndLayout.stringResource(R.string.section_advanced, composer), composer, 0);
            String upstream = StringResourceAndLayout.stringResource(R.string.upstream, composer);
            int upstreamRes;
            // Upstream ordinals 0–2 map to three named resolvers. Any other value ends the body
            // early with null.
            switch (state.upstream.ordinal()) {
                case 0:
                    upstreamRes = R.string.upstream_cloudflare;
                    break;
                case 1:
                    upstreamRes = R.string.upstream_quad9;
                    break;
                case 2:
                    upstreamRes = R.string.upstream_google;
                    break;
                default:
                    Failures.noBranchMatched();
                    return null;
            }
            String upstreamName = StringResourceAndLayout.stringResource(upstreamRes, composer);
            Object upstreamClick = composer.rememberedValue();
            if (upstreamClick == Composer.Empty) {
                upstreamClick = new OpenChoiceAction(prefs, (byte) 21);
                composer.updateRememberedValue(upstreamClick);
            }
            Section.item(upstream, upstreamName, null, (Function0<?>) upstreamClick, composer, 3072, 4);
            String nxdomain = StringResourceAndLayout.stringResource(R.string.nxdomain, composer);
            String nxdomainDesc = StringResourceAndLayout.stringResource(R.string.nxdomain_desc, composer);
            Boolean nxdomainEnabled = state.nxdomain;
            boolean h7 = composer.changedInstance(scope) | composer.changedInstance(state);
            Object o4 = composer.rememberedValue();
            if (h7 || o4 == Composer.Empty) {
                o4 = new ToggleSettingAction(scope, state, (byte) 0);
                composer.updateRememberedValue(o4);
            }
            Section.item(nxdomain, nxdomainDesc, nxdomainEnabled, (Function0<?>) o4, composer, 0, 0);
            Section.header(StringResourceAndLayout.stringResource(R.string.section_about, composer), composer, 0);
            String checkUpdates = StringResourceAndLayout.stringResource(R.string.check_update, composer);
            State updateState = this.updateState;
            String updateStatusText;
            // Precedence is: checking first, then a pending update showing its version, then up to
            // date, then failed. Otherwise a version line with a literal is shown. A pending
            // update therefore hides UP_TO_DATE and FAILED.
            if ((UpdateStatus) updateState.getValue() == UpdateStatus.CHECKING) {
                composer.V(618427981);
                updateStatusText = StringResourceAndLayout.stringResource(R.string.checking_update, composer);
                composer.p(false);
            } else {
                State updateInfo = this.updateInfo;
                if ((PendingCheck) updateInfo.getValue() != null) {
                    composer.V(618430538);
                    PendingCheck pending = (PendingCheck) updateInfo.getValue();
                    updateStatusText = StringResourceAndLayout.stringResource(R.string.update_available_title, new Object[]{pending.version}, composer);
                    composer.p(false);
                } else if ((UpdateStatus) updateState.getValue() == UpdateStatus.UP_TO_DATE) {
                    composer.V(618434888);
                    updateStatusText = StringResourceAndLayout.stringResource(R.string.up_to_date, composer);
                    composer.p(false);
                } else if ((UpdateStatus) updateState.getValue() == UpdateStatus.FAILED) {
                    composer.V(618438059);
                    updateStatusText = StringResourceAndLayout.stringResource(R.string.update_failed, composer);
                    composer.p(false);
                } else {
                    composer.V(618440223);
                    updateStatusText = StringResourceAndLayout.stringResource(R.string.version, new Object[]{"1.3"}, composer);
                    composer.p(false);
                }
            }
            boolean scopeChanged = composer.changedInstance(scope);
            Object checkClick = composer.rememberedValue();
            if (scopeChanged || checkClick == Composer.Empty) {
                // The check-update handler captures only scope, so it is rebuilt only when scope
                // changes.
                checkClick = new CheckUpdateAction(scope, (byte) 11);
                composer.updateRememberedValue(checkClick);
            }
            Section.item(checkUpdates, updateStatusText, null, (Function0<?>) checkClick, composer, 0, 4);
            String about = StringResourceAndLayout.stringResource(R.string.about, composer);
            boolean navigatorChanged = composer.changed(navigator);
            Object aboutClick = composer.rememberedValue();
            if (navigatorChanged || aboutClick == Composer.Empty) {
                aboutClick = new OpenSubScreenAction(navigator, (byte) 3);
                composer.updateRememberedValue(aboutClick);
            }
            // The About row passes null for both summary and toggle, and uses 6 as its last
            // argument where the other action rows use 4.
            Section.item(about, null, null, (Function0<?>) aboutClick, composer, 0, 6);
            SpacerKt.Spacer(composer, SizeKt.height(Modifier.Companion, 24.0F));
            composer.p(true);
        } else {
            // Runs when the gating check above reports that this body may be skipped.
            composer.Q();
        }
        return Unit.INSTANCE;
    }
}
