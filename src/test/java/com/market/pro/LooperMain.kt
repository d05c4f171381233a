package com.market.pro

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.MainCoroutineDispatcher
import java.awt.EventQueue
import kotlin.coroutines.CoroutineContext

/**
 * Dispatchers.Main for the app under Robolectric: work goes to Android's main looper, and
 * `immediate` runs inline on the main looper thread or the AWT thread (Compose desktop's UI thread).
 */
object LooperMain : MainCoroutineDispatcher() {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    override val immediate: MainCoroutineDispatcher = Immediate

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    private object Immediate : MainCoroutineDispatcher() {
        override val immediate: MainCoroutineDispatcher get() = this

        override fun isDispatchNeeded(context: CoroutineContext): Boolean =
            Looper.myLooper() != Looper.getMainLooper() && !EventQueue.isDispatchThread()

        override fun dispatch(context: CoroutineContext, block: Runnable) = LooperMain.dispatch(context, block)
    }
}
