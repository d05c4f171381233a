/*
 * Draws a rounded summary row for a lazy list item, showing how many expenses the given list holds
 * and their total amount. Two equally weighted columns share the row, split by a thin divider box:
 * the left shows the count and the right the compactly formatted sum with a currency label. It
 * reads only the list passed in and keeps no state, so both figures are recomputed on each
 * recomposition.
 */
package com.market.pro.ui.expenses

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.data.models.CompanyExpense
import com.market.pro.ui.theme.divider
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.util.formattedCompact

/**
 * Declared on LazyItemScope, so it can only be called inside a lazy list item; the shown code does
 * not otherwise use the receiver.
 */
@Composable
fun LazyItemScope.ExpensesSummaryCard(filtered: List<CompanyExpense>) {
        // ── Summary Row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(surface1)
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both columns carry weight 1f, so they split the width left after the 1dp divider
            // equally and stay centred in their halves.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Всего", color = textMuted, fontSize = 12.sp)
                Spacer(Modifier.height(4.dp))
                Text(
                    "${filtered.size}",
                    color = textPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // This fixed 1dp by 48dp box is a vertical separator; it has no weight, so it is
            // measured before the weighted columns.
            Box(Modifier.width(1.dp).height(48.dp).background(divider))
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Сумма", color = textMuted, fontSize = 12.sp)
                Spacer(Modifier.height(4.dp))
                // Summed over filtered, like the count beside it; an empty list sums to zero.
                val total = filtered.sumOf { it.amount }
                Text(
                    "${total.formattedCompact()} сомони",
                    color = redColor,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
}
