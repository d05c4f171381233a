/*
 * Renders the inner row of the export button, switching between a busy look and an idle look from
 * a shared Boolean state. The class is itself a composable row-content lambda, so it can be passed
 * where a button expects its content. Because it reads generatingState.value during composition,
 * changing that state recomposes the row.
 */
package com.market.pro.ui.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content of the export button, chosen by generatingState.
 */
internal class ExportButtonContent(
    private val generatingState: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // While true, it shows a small white spinner and a progress label; otherwise it shows a
        // share icon and the create-and-share label. Both branches use the same size, gap and text
        // style, so the button keeps its layout.
        if (generatingState.value) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp),
                color = Color.White, strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
            Text("Создаём PDF...", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        } else {
            Icon(Icons.Default.Share, null, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(10.dp))
            Text("Создать и поделиться", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
