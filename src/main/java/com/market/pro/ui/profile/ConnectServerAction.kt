/*
 * Connects the view model to the URL held in the shared state at click time, then runs the dismiss
 * callback.
 */
package com.market.pro.ui.profile

import androidx.compose.runtime.MutableState
import com.market.pro.viewmodel.MainViewModel

class ConnectServerAction(
    private val viewModel: MainViewModel,
    private val onDismiss: () -> Unit,
    private val url: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        viewModel.connect(url.value)
        onDismiss()
    }
}
