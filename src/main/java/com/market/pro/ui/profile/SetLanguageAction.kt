/*
 * Wraps a call to viewModel.settings.setLanguage as a plain string callback, which launches a
 * coroutine in scope for each call.
 */
package com.market.pro.ui.profile

import com.market.pro.viewmodel.MainViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SetLanguageAction(
    private val scope: CoroutineScope,
    private val viewModel: MainViewModel,
) : (String) -> Unit {

    override fun invoke(value: String) {
        scope.launch { viewModel.settings.setLanguage(value) }
    }
}
