// Stand-in for androidx.core's IconCompat (Google's Android AAR is not served here): wraps android.graphics.drawable.Icon.
package androidx.core.graphics.drawable

import android.content.Context
import android.graphics.drawable.Icon

class IconCompat private constructor(internal val icon: Icon) {
    companion object {
        @JvmStatic
        fun createWithResource(context: Context, resId: Int) = IconCompat(Icon.createWithResource(context, resId))
    }
}
