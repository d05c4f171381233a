// Stand-in for androidx.core's ShortcutManagerCompat (Google's Android AAR is not served here): the framework
// ShortcutManager.
package androidx.core.content.pm

import android.content.Context
import android.content.pm.ShortcutManager

object ShortcutManagerCompat {
    @JvmStatic
    fun setDynamicShortcuts(context: Context, shortcutInfoList: List<ShortcutInfoCompat>): Boolean =
        context.getSystemService(ShortcutManager::class.java)!!
            .setDynamicShortcuts(shortcutInfoList.map { it.toShortcutInfo() })
}
