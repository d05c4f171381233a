/*
 * Base for the UI tests: before each test it routes Dispatchers.Main to LooperMain and starts a
 * ShopServer on a port the server picks itself, and after the test it stops the server and resets
 * Main. app() builds MainActivity with Robolectric, optionally signs a user in through the view
 * model, and then renders activity.composeContent in runComposeUiTest, where the test block runs.
 * Every ComposeUiTest helper polls with waitUntil and calls idle() on each round, because
 * coroutine work that LooperMain posts to the main looper runs only when the looper is drained.
 * api() sends HTTP requests to the same server, so tests can compare screens with its data.
 */
package com.market.pro

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.v2.runComposeUiTest
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.market.pro.stubserver.ShopServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * The app as the launcher joins it: a server stand-in on a free port, MainActivity built by
 * Robolectric, its composeContent rendered by Compose's UI test.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * A new server for each test, assigned in startServer.
     */
    lateinit var server: ShopServer
    /**
     * Reassigned by every app() call, so after a second start the tests see the newest activity.
     */
    lateinit var activity: MainActivity
    /**
     * Built from the port the server actually bound; the trailing slash lets paths be appended
     * directly, as in url + "api/auth/login".
     */
    val url get() = "http://127.0.0.1:${server.port}/"

    @Before
    fun startServer() {
        // Set before any activity exists, so view-model coroutines launched on Main go to the main
        // looper.
        Dispatchers.setMain(LooperMain)
        server = ShopServer(0).start()
    }

    @After
    fun stopServer() {
        server.stop()
        Dispatchers.resetMain()
    }

    /**
     * Runs everything queued on the main looper up to now.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Builds MainActivity, signs [user] in through the app's own login, runs [block] on its content. */
    fun app(user: String? = null, quickAction: String? = null, block: ComposeUiTest.() -> Unit) {
        // quick_action is added only when given, and this is how tests trigger launcher shortcuts.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        quickAction?.let { intent.putExtra("quick_action", it) }
        // setup() takes the activity through create, start and resume before the view model is
        // used.
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        if (user != null) {
            val vm = activity.viewModel
            // login is asynchronous; the loop below idles the looper and sleeps 5 ms until the
            // username appears or 15 s pass.
            vm.login(url, user, PASSWORDS.getValue(user))
            val end = System.currentTimeMillis() + 15_000
            while (vm.user.value?.username != user && System.currentTimeMillis() < end) { idle(); Thread.sleep(5) }
            // Stops with the view model's error message before any UI is rendered if the login
            // never finished.
            check(vm.user.value?.username == user) { "login failed: ${vm.error.value}" }
        }
        runComposeUiTest {
            // composeContent is expected to be set once setup() has run; the !! fails the test if
            // it is null.
            setContent { activity.composeContent!!() }
            block()
        }
    }

    /**
     * Matches substrings by default, unlike click, which needs the whole text.
     */
    fun ComposeUiTest.waitText(text: String, substring: Boolean = true) = waitUntil(timeoutMillis = 15_000) {
        idle()
        onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Substring match, so waitGone("@") waits until no visible text contains "@" at all.
     */
    fun ComposeUiTest.waitGone(text: String) = waitUntil(timeoutMillis = 15_000) {
        idle()
        onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    }

    /** Clicks the node showing exactly [text] (the last one: a dialog's button over its screen). */
    fun ComposeUiTest.click(text: String, last: Boolean = false) {
        // A text that a lazy list has not composed yet counts as found once scrolling to it
        // succeeds.
        waitUntil(timeoutMillis = 15_000) {
            idle()
            onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() || scrollTo(text)
        }
        onAllNodesWithText(text).let { if (last) it.onLast() else it.onFirst() }.performClick()
        // Runs the work that the click handler posted before the next step looks at the screen.
        idle()
    }

    /** Scrolls the screen's list to a row that a lazy list has not composed yet. */
    fun ComposeUiTest.scrollTo(text: String): Boolean = try {
        // Only the first scrollable container is tried; any failure, whether no container or no
        // such row, returns false so the caller keeps polling.
        onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true))
        true
    } catch (e: Throwable) {
        false
    }

    fun ComposeUiTest.clickIcon(description: String) {
        waitUntil(timeoutMillis = 15_000) { idle(); onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        onAllNodesWithContentDescription(description).onFirst().performClick()
        idle()
    }

    /**
     * A single substring check with no waiting.
     */
    fun ComposeUiTest.has(text: String) = onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** Asks the server stand-in directly (as [user]), to compare the screens with its data. */
    fun api(path: String, user: String = "owner"): JsonElement {
        // Sends a POST with a JSON body when body is given, otherwise a GET; reading inputStream
        // on an error status throws, which fails the test.
        fun call(p: String, body: String?, auth: String?): String {
            val c = URL(url + p).openConnection() as HttpURLConnection
            auth?.let { c.setRequestProperty("Authorization", "Bearer $it") }
            if (body != null) {
                c.requestMethod = "POST"; c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json")
                c.outputStream.use { it.write(body.toByteArray()) }
            }
            return c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        }
        // Logs in afresh on every api() call and uses the returned token for the actual request.
        val token = JsonParser.parseString(
            call("api/auth/login", """{"username":"$user","password":"${PASSWORDS.getValue(user)}"}""", null)
        ).asJsonObject["token"].asString
        return JsonParser.parseString(call(path, null, token))
    }

    companion object {
        /**
         * The passwords ShopServer accepts per username; getValue throws for a username not
         * listed.
         */
        val PASSWORDS = mapOf(
            "owner" to "owner123", "admin" to "admin123", "manager" to "manager123",
            "cashier" to "cashier123", "storekeeper" to "store123", "accountant" to "acc123",
            "consultant" to "consult123"
        )
    }
}
