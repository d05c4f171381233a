// Stand-in for androidx.activity:activity's ComponentActivity (Google's Android AAR is not served here):
// a framework Activity that is a LifecycleOwner and ViewModelStoreOwner, keeps the Compose content for the renderer,
// and delivers permission requests made through rememberLauncherForActivityResult.
package androidx.activity

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class ComponentActivity : Activity(), LifecycleOwner, ViewModelStoreOwner {
    // Unsafe: Compose desktop drives it from the AWT thread, not the main looper.
    private val lifecycleRegistry = LifecycleRegistry.createUnsafe(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry
    override val viewModelStore = ViewModelStore()

    /** What setContent stored (already providing LocalContext etc.); a renderer shows it. */
    var composeContent: (@Composable () -> Unit)? = null

    private val permissionCallbacks = HashMap<Int, (Boolean) -> Unit>()
    private var nextRequestCode = 0xAC00

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        if (!isChangingConfigurations) viewModelStore.clear()
        super.onDestroy()
    }

    /** RequestPermission launcher: true at once if already granted, else asks and answers in onRequestPermissionsResult. */
    internal fun requestPermission(permission: String, onResult: (Boolean) -> Unit) {
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) return onResult(true)
        val code = nextRequestCode++
        permissionCallbacks[code] = onResult
        runOnUiThread { requestPermissions(arrayOf(permission), code) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val callback = permissionCallbacks.remove(requestCode)
            ?: return super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        callback(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }
}
