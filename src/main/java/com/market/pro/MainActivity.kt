package com.market.pro

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.market.pro.service.NotificationService
import com.market.pro.service.QuickActionsManager
import com.market.pro.ui.theme.MarketProTheme
import com.market.pro.viewmodel.MainViewModel

/**
 * The start: one view model for the app, the quick actions and the notification channel, then
 * the theme and the nav graph. A shortcut's "quick_action" extra is handed to the nav graph.
 */
class MainActivity : ComponentActivity() {

    lateinit var viewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider.create(
            this, viewModelFactory { initializer { MainViewModel(application) } }
        )[MainViewModel::class]
        QuickActionsManager.register(this)
        NotificationService.ensureChannel(this)
        val quickAction = intent?.getStringExtra("quick_action")
        setContent {
            val mode by viewModel.settings.themeMode.collectAsState("dark")
            MarketProTheme(mode) { MarketProApp(viewModel, quickAction) }
        }
    }
}
