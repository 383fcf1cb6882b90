/*
 * The app language: the per-app locale of the system's LocaleManager (Android 13 and later), or
 * the last choice made in this process on older versions. An empty choice follows the system.
 */
package unnamed

import android.app.LocaleManager
import android.content.Context
import android.os.Build
import android.os.LocaleList
import java.util.Locale

object Languages {
    /** The language tags offered besides the system default. */
    val choices: List<String> = listOf("en", "de", "es", "fr", "it", "nl", "pt")

    @Volatile
    private var context: Context? = null

    @Volatile
    private var chosen: String? = null

    fun attach(context: Context) {
        this.context = context.applicationContext
    }

    /** The chosen language tag, or null when the app follows the system language. */
    @JvmStatic
    fun current(): String? {
        val ctx = context
        if (ctx != null && Build.VERSION.SDK_INT >= 33) {
            val locales = ctx.getSystemService(LocaleManager::class.java)?.applicationLocales ?: return null
            return if (locales.isEmpty) null else locales[0].toLanguageTag()
        }
        return chosen
    }

    /** The language's own name for [tag], e.g. "Deutsch" for "de"; null for no tag. */
    @JvmStatic
    fun displayName(tag: String?): String? {
        if (tag.isNullOrEmpty()) return null
        val locale = Locale.forLanguageTag(tag)
        return locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) }
    }

    /** Applies [tag] as the app language; null or empty returns to the system language. */
    fun apply(tag: String?) {
        chosen = if (tag.isNullOrEmpty()) null else tag
        val ctx = context
        if (ctx != null && Build.VERSION.SDK_INT >= 33) {
            ctx.getSystemService(LocaleManager::class.java)?.applicationLocales = LocaleList.forLanguageTags(tag ?: "")
        }
    }
}
