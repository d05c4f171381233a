// Stand-in for androidx.core's ShortcutInfoCompat (Google's Android AAR is not served here): builds a framework
// android.content.pm.ShortcutInfo.
package androidx.core.content.pm

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import androidx.core.graphics.drawable.IconCompat

class ShortcutInfoCompat private constructor(private val info: ShortcutInfo) {
    fun toShortcutInfo(): ShortcutInfo = info

    class Builder(context: Context, id: String) {
        private val builder = ShortcutInfo.Builder(context, id)
        fun setShortLabel(shortLabel: CharSequence): Builder = apply { builder.setShortLabel(shortLabel) }
        fun setLongLabel(longLabel: CharSequence): Builder = apply { builder.setLongLabel(longLabel) }
        fun setIcon(icon: IconCompat?): Builder = apply { builder.setIcon(icon?.icon) }
        fun setIntent(intent: Intent): Builder = apply { builder.setIntent(intent) }
        /**
         * Builds even when no intent was set, unlike androidx, which throws
         * IllegalArgumentException then.
         */
        fun build() = ShortcutInfoCompat(builder.build())
    }
}
