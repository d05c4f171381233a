/*
 * Shows a 100 dp high outlined text field for an order comment, bound to a MutableState<String>
 * that the caller owns. Each edit writes the new text into that state, and the field reads its
 * value back from it, so the state holds the only copy of the text.
 */
package com.market.pro.ui.orders

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.border
import com.market.pro.ui.theme.surface2
import com.market.pro.ui.theme.textPrimary
import com.market.pro.ui.theme.textSecondary

/**
 * The caller creates and keeps the state, so the notes last as long as that state does, not as
 * long as this object.
 */
class NotesContent(
    internal val notes: MutableState<String>
) {

    @Composable
    fun ColumnScope.Content() {
        // The field always displays notes.value, so without the write in onValueChange it would
        // keep showing the old text after each keystroke.
        OutlinedTextField(
            value = notes.value,
            onValueChange = {
                notes.value = it
            },
            modifier = Modifier.fillMaxWidth().then(Modifier.height(100.dp)),
            placeholder = {
                Text(
                    "Комментарий к заказу...", color = textSecondary, fontSize = 14.sp
                )
            },
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = textPrimary,
                unfocusedTextColor = textPrimary,
                focusedContainerColor = surface2,
                unfocusedContainerColor = surface2,
                cursorColor = accent,
                focusedBorderColor = accent,
                unfocusedBorderColor = border
            )
        )
    }
}
