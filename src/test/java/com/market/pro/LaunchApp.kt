package com.market.pro

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.awt.ComposeWindow
import com.market.pro.stubserver.ShopServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.setMain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.net.Socket
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.SwingUtilities

/**
 * Starts the app as a person uses it: the shop server stand-in on 127.0.0.1:8080 (unless one
 * already answers there) and MainActivity shown in a window, until the window is closed.
 * `xvfb-run -a mvn -q test -Dtest=LaunchApp [-Dquick_action=add_expense|reports|export_pdf]`
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun run() {
        System.setProperty("java.awt.headless", "false")
        Dispatchers.setMain(LooperMain)
        val running = try { Socket("127.0.0.1", 8080).close(); true } catch (e: Exception) { false }
        val server = if (running) null else ShopServer(8080).start()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        System.getProperty("quick_action")?.let { intent.putExtra("quick_action", it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val open = AtomicBoolean(true)
        SwingUtilities.invokeAndWait {
            // Compose runs click handlers on this thread; the app's code (e.g. Toast) needs its Looper.
            Looper.prepare()
            ComposeWindow().apply {
                title = "Market Pro"
                setSize(430, 880)
                setContent { activity.composeContent!!() }
                addWindowListener(object : WindowAdapter() {
                    override fun windowClosing(e: WindowEvent) = open.set(false)
                })
                isVisible = true
            }
        }
        while (open.get()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(15)
        }
        server?.stop()
    }
}
