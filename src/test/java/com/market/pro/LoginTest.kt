/*
 * Runs the login screen with no user, so app() skips signing in and the form shows; inputs 0 to 2
 * are the server address, login and password. It checks that an empty login and a wrong password
 * leave the token null, then signs in and logs out.
 */
package com.market.pro

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class LoginTest : AppTest() {
    @Test
    fun loginRefusesEmptyAndWrongThenEntersAndLogsOut() = app {
        waitText("Войти")
        val fields = onAllNodes(hasSetTextAction())
        fields[0].performTextClearance(); fields[0].performTextInput(url)
        click("Войти")
        waitText("Введите логин")
        assertNull(activity.viewModel.token.value)
        fields[1].performTextInput("owner"); fields[2].performTextInput("wrong")
        click("Войти")
        // A substring of the password error, so any message containing it counts.
        waitText("парол")
        assertNull(activity.viewModel.token.value)
        fields[2].performTextClearance(); fields[2].performTextInput("owner123")
        click("Войти")
        waitText("Обзор")
        assertEquals("owner", activity.viewModel.user.value?.username)
        click("Профиль")
        click("Выйти")
        click("Выйти", last = true)
        waitText("Войти")
        assertNull(activity.viewModel.token.value)
    }
}
