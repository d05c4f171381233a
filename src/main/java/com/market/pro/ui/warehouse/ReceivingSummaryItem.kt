/*
 * Renders a card with the number of receiving lines and their money total. It reads the shared
 * SnapshotStateList, so the card recomposes whenever lines are added, removed or replaced. Content
 * is an extension on LazyItemScope, so it can only be called from inside a lazy list item block.
 */
package com.market.pro.ui.warehouse

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.util.formattedCurrency

internal class ReceivingSummaryItem(private val lines: SnapshotStateList<Line>) {
    @Composable
    fun LazyItemScope.Content() {
        // Clip comes before background so the fill gets the rounded corners. Padding comes last so
        // it insets the content inside the card.
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(surface1).padding(16.dp)) {
            // Counts lines, not units: one line with qty 5 still adds 1.
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) { Text("Позиций:", color = textMuted, fontSize = 14.sp); Text("${lines.size}", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium) }
            Spacer(Modifier.height(8.dp))
            // Sums qty times price over every line, e.g. 2×150 + 1×50 = 350, then formats it. An
            // empty list gives 0.
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) { Text("Итого:", color = textMuted, fontSize = 15.sp); Text(lines.sumOf { it.qty * it.price }.formattedCurrency(), color = accent, fontSize = 17.sp, fontWeight = FontWeight.Bold) }
        }
    }
}
