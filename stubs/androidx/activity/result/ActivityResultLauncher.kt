// Stand-in for androidx.activity:activity's ActivityResultLauncher (Google's Android AAR is not served here).
package androidx.activity.result

class ActivityResultLauncher<I> internal constructor(private val onLaunch: (I) -> Unit) {
    fun launch(input: I) = onLaunch(input)
}
