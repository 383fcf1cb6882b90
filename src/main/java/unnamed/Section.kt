/*
 * The app's own rows (a section header, and a row with a title, an optional summary and an
 * optional switch that calls the row's handler when tapped) written as Android views through the
 * plain Compose renderer, plus rememberComposableLambda (H), which Compose merged into this class.
 * Each row (not a header) carries its title as tag and content description, so it can be found by
 * its text.
 */
package unnamed

import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

object Section {
    private fun px(composer: ComposerImpl, dp: Int): Int = (dp * composer.context.resources.displayMetrics.density).toInt()

    @JvmStatic
    fun header(title: String, composer: ComposerImpl, changed: Int) {
        val view = TextView(composer.context)
        view.text = title
        view.setTypeface(view.typeface, Typeface.BOLD)
        view.setPadding(px(composer, 16), px(composer, 20), px(composer, 16), px(composer, 8))
        composer.emit(view)
    }

    /** A row; [checked] null means no switch, [onClick] null means the row does nothing when tapped. */
    @JvmStatic
    fun item(title: String, summary: String?, checked: Boolean?, onClick: (() -> Any?)?, composer: ComposerImpl, changed: Int, defaults: Int) {
        val context = composer.context
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(px(composer, 16), px(composer, 12), px(composer, 16), px(composer, 12))
        val texts = LinearLayout(context)
        texts.orientation = LinearLayout.VERTICAL
        val titleView = TextView(context)
        titleView.text = title
        titleView.textSize = 16f
        texts.addView(titleView)
        if (summary != null) {
            val summaryView = TextView(context)
            summaryView.text = summary
            texts.addView(summaryView)
        }
        row.addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        if (checked != null) {
            val toggle = Switch(context)
            toggle.isChecked = checked
            // The switch shows [checked] until the state changes and the row is drawn again.
            toggle.setOnClickListener {
                toggle.isChecked = checked
                onClick?.invoke()
            }
            row.addView(toggle)
        }
        if (onClick != null) row.setOnClickListener { onClick.invoke() }
        row.tag = title
        row.contentDescription = title
        composer.emit(row)
    }

    /** rememberComposableLambda. */
    @JvmStatic
    fun H(key: Int, block: Any?, composer: ComposerImpl): Any = ComposableLambda(key, true, block)
}
