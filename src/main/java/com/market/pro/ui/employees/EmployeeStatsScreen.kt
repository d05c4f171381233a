/*
 * Shows employees ranked by total revenue, using data loaded through the view model. On first
 * composition the screen asks the view model to load the stats, then collects its stats and
 * loading flows. Each recomposition sorts a copy of the stats, highest revenue first. It then
 * renders either one numbered row per employee or an empty placeholder, inside a pull-to-refresh
 * box. The refresh spinner follows the view model's loading flag, and pulling calls the same load
 * method used on entry.
 */
package com.market.pro.ui.employees

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.market.pro.data.models.EmployeeStat
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.background
import com.market.pro.ui.theme.border
import com.market.pro.ui.theme.bronzeColor
import com.market.pro.ui.theme.goldColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.surface2
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.util.formattedCompact
import com.market.pro.viewmodel.MainViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EmployeeStatsScreen(
    viewModel: MainViewModel,
    onBack: () -> Unit = {},
) {
    // Keyed on Unit, this effect runs once when the screen enters composition, not on every
    // recomposition, so the load repeats only when the screen is composed anew or the user pulls
    // to refresh.
    LaunchedEffect(Unit) { viewModel.loadEmployeeStats() }
    val stats by viewModel.employeeStats.collectAsState()
    // The refresh indicator is driven only by this flag, so the spinner shows whenever the view
    // model reports loading, whether the load came from a pull or from the effect above.
    val loading by viewModel.isLoading.collectAsState()
    // sortedByDescending is stable, so employees with equal revenue keep the view model's order;
    // e.g. revenues 500, 900, 500 become 900, 500, 500 with the two 500s in their original order.
    val sorted = stats.sortedByDescending { it.totalRevenue }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // A null content description gives screen readers no label for this
                        // button.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = surface1,
                    navigationIconContentColor = textPrimary,
                    titleContentColor = textPrimary,
                ),
            )
        },
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = loading,
            onRefresh = { viewModel.loadEmployeeStats() },
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(background),
        ) {
            // The placeholder also shows before the first load delivers data, because an empty
            // list looks the same as a result with no employees.
            if (sorted.isEmpty()) {
                EmptyState()
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // Ranks come from the zero-based list position, so the first row shows 1. The
                    // items have no keys, so rows are matched by position across updates.
                    items(sorted.size) { i -> EmployeeStatRow(rank = i + 1, stat = sorted[i]) }
                }
            }
        }
    }
}

/**
 * Only ranks 1 to 3 get distinct colors; every other value, including zero or negative numbers,
 * falls through to the border color.
 */
private fun rankColor(rank: Int): Color = when (rank) {
    1 -> goldColor
    2 -> textMuted
    3 -> bronzeColor
    else -> border
}

@Composable
private fun EmployeeStatRow(rank: Int, stat: EmployeeStat) {
    // One color serves twice: at full strength for the rank digit and at 15% alpha for the badge
    // fill. For example, rank 1 draws gold text on a pale gold disc.
    val rc = rankColor(rank)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(surface1)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A corner radius of 18dp on a 36dp box, half its size, turns the badge into a circle.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(rc.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                rank.toString(),
                color = rc,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) makes the name column take all leftover width, which pushes the revenue
        // column to the row's end edge.
        Column(Modifier.weight(1f)) {
            Text(
                stat.name,
                color = textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
            Text(
                "${stat.salesCount} чеков",
                color = textMuted,
                fontSize = 12.sp,
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(horizontalAlignment = Alignment.End) {
            // Revenue and profit both go through formattedCompact, so both figures use the same
            // compact number format.
            Text(
                "${stat.totalRevenue.formattedCompact()} сомони",
                color = accent,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                "прибыль: ${stat.totalProfit.formattedCompact()}",
                color = textMuted,
                fontSize = 11.sp,
            )
        }
    }
}

@Composable
private fun EmptyState() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The 36dp radius is half of the 72dp size, which turns the icon backdrop into a circle.
        Box(
            modifier = Modifier
                .size(72.dp)
                .clip(RoundedCornerShape(36.dp))
                .background(surface2),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Filled.Groups,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = textMuted,
            )
        }
        Spacer(Modifier.size(12.dp))
        Text(
            "Нет данных",
            color = textMuted,
            fontSize = 15.sp,
        )
    }
}
