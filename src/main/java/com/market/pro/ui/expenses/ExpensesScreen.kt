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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.market.pro.data.models.CompanyExpense
import com.market.pro.ui.theme.Border
import com.market.pro.ui.theme.RedColor
import com.market.pro.ui.theme.Surface1
import com.market.pro.ui.theme.TextPrimary
import com.market.pro.util.formattedCurrency

// Card with the five largest expense categories; each bar is scaled against the largest category total.
private fun expensesItemContent(expenses: State<List<CompanyExpense>>): @Composable LazyItemScope.() -> Unit = {
    val categoryTotals = expenses.value.groupBy { it.category }.mapValues { (_, v) -> v.sumOf { e -> e.amount } }.entries.sortedByDescending { (_, v) -> v }
    val maxVal = categoryTotals.firstOrNull()?.value ?: 0.0
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Surface1).padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("По категориям", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(12.dp))
        // The totals are sorted largest first, so this takes the five biggest categories. If there
        // are fewer, all of them are shown, and an empty list shows only the title.
        categoryTotals.take(5).forEach { (cat, total) ->
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                Box(modifier = Modifier.size(30.dp).clip(RoundedCornerShape(8.dp)).background(RedColor.copy(alpha = 0.1f)), contentAlignment = Alignment.Center) {
                    // The icon is decorative because the category name is printed beside it.
                    Icon(categoryIcon(cat), contentDescription = null, modifier = Modifier.size(16.dp), tint = RedColor)
                }
                Spacer(Modifier.width(10.dp))
                // The weight makes the name take the leftover space, which pushes the amount to
                // the right edge.
                Text(cat, color = TextPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
                Text(total.formattedCurrency(), color = RedColor, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
            Spacer(Modifier.height(6.dp))
            Box(modifier = Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(4.dp)).background(Border)) {
                // The bar's width is this category's share of the largest total, so the first row
                // always fills the track. For example, totals of 500 and 250 give widths of 1.0
                // and 0.5. The guard keeps a zero maximum from dividing by zero and leaves every
                // bar empty.
                Box(modifier = Modifier.fillMaxWidth(if (maxVal > 0) (total / maxVal).toFloat() else 0f).height(4.dp).clip(RoundedCornerShape(4.dp)).background(RedColor))
            }
            Spacer(Modifier.height(12.dp))
        }
    }
}
