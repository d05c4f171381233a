// Stand-in for androidx.core's NotificationManagerCompat (Google's Android AAR is not served here): posts through the
// framework NotificationManager; on API 33+ without POST_NOTIFICATIONS it throws SecurityException.
package androidx.core.app

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

class NotificationManagerCompat private constructor(private val context: Context) {
    fun notify(id: Int, notification: Notification) {
        if (Build.VERSION.SDK_INT >= 33 &&
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) throw SecurityException("Permission denial: ${Manifest.permission.POST_NOTIFICATIONS} not granted")
        context.getSystemService(NotificationManager::class.java)!!.notify(id, notification)
    }

    companion object {
        @JvmStatic
        fun from(context: Context) = NotificationManagerCompat(context)
    }
}
