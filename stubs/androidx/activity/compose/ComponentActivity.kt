// Stand-in for androidx.activity:activity-compose (setContent, rememberLauncherForActivityResult); Android-only upstream.
// setContent keeps the content in ComponentActivity.composeContent, which a renderer (Compose desktop) shows.
package androidx.activity.compose

import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner

/** [parent] is accepted for signature compatibility; the renderer owns the composition. */
@Suppress("UNUSED_PARAMETER")
fun ComponentActivity.setContent(parent: CompositionContext? = null, content: @Composable () -> Unit) {
    val activity = this
    // The library's setContent attaches a ComposeView to the activity's window; this one only
    // stores the wrapped content, so nothing is shown until a renderer reads composeContent.
    composeContent = {
        CompositionLocalProvider(
            LocalContext provides activity,
            LocalLifecycleOwner provides activity,
            LocalViewModelStoreOwner provides activity,
            content = content
        )
    }
}

@Composable
fun rememberLauncherForActivityResult(
    contract: ActivityResultContracts.RequestPermission,
    onResult: (Boolean) -> Unit
): ActivityResultLauncher<String> {
    val context = LocalContext.current
    val activity = remember(context) {
        generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<ComponentActivity>().first()
    }
    val currentOnResult = rememberUpdatedState(onResult)
    return remember(activity) {
        ActivityResultLauncher { permission -> activity.requestPermission(permission) { currentOnResult.value(it) } }
    }
}
