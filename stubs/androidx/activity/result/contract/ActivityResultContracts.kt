// Stand-in for androidx.activity:activity's ActivityResultContracts; only RequestPermission (String in, Boolean out),
// which rememberLauncherForActivityResult carries out through ComponentActivity.
package androidx.activity.result.contract

class ActivityResultContracts private constructor() {
    class RequestPermission
}
