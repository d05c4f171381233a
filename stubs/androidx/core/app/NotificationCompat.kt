// Stand-in for androidx.core's NotificationCompat (Google's Android AAR is not served here): the members the app
// calls, on top of android.app.Notification.Builder.
package androidx.core.app

import android.app.Notification
import android.content.Context

class NotificationCompat private constructor() {
    class Builder(context: Context, channelId: String) {
        /**
         * The framework constructor that takes a channel id exists only from API 26, while the
         * library builder accepts one on any API level.
         */
        private val builder = Notification.Builder(context, channelId)
        fun setSmallIcon(icon: Int): Builder = apply { builder.setSmallIcon(icon) }
        fun setContentTitle(title: CharSequence?): Builder = apply { builder.setContentTitle(title) }
        fun setContentText(text: CharSequence?): Builder = apply { builder.setContentText(text) }
        fun setStyle(style: BigTextStyle?): Builder = apply { builder.setStyle(style?.style) }
        fun setAutoCancel(autoCancel: Boolean): Builder = apply { builder.setAutoCancel(autoCancel) }
        @Suppress("DEPRECATION")
        fun setPriority(priority: Int): Builder = apply { builder.setPriority(priority) }
        fun build(): Notification = builder.build()
    }

    class BigTextStyle {
        internal val style = Notification.BigTextStyle()
        fun bigText(text: CharSequence?): BigTextStyle = apply { style.bigText(text) }
    }

    companion object {
        const val PRIORITY_DEFAULT = 0
    }
}
