// Stand-in for Jetpack Compose's androidx.compose.ui.platform.LocalContext (Android-only; absent from Compose desktop).
// androidx.activity.compose.setContent provides the activity.
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }
