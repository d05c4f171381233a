/*
 * Shared pieces of the profile list: upper-cased group headers, rounded cards that hold rows,
 * tinted icon tiles, tappable navigation rows, rows with a trailing control, inset dividers and a
 * two-way language switch. Rows are placed in a GroupCard and separated by RowDivider, whose start
 * inset lines up with the row titles.
 */
package com.market.pro.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.divider
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.surface2
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary

@Composable
internal fun SectionLabel(text: String) {
    Text(
        text.uppercase(), color = textMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 4.dp, top = 16.dp, bottom = 8.dp)
    )
}

/**
 * clip comes before background so the fill itself gets the 14.dp rounded corners.
 */
@Composable
internal fun GroupCard(content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(surface1), content = content)
}

/**
 * One colour sets both layers: the icon tint and a 15% alpha wash of the same colour behind it.
 */
@Composable
private fun IconBox(icon: ImageVector, color: Color) {
    Box(
        Modifier.size(34.dp).clip(RoundedCornerShape(9.dp)).background(color.copy(alpha = 0.15f)),
        contentAlignment = Alignment.Center
    ) { Icon(icon, null, Modifier.size(19.dp), tint = color) }
}

/**
 * clickable sits before padding, so the whole padded row reacts to taps, not only its content.
 */
@Composable
internal fun NavRow(
    title: String,
    icon: ImageVector,
    iconColor: Color,
    subtitle: String? = null,
    subtitleColor: Color? = null,
    showChevron: Boolean = true,
    onClick: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconBox(icon, iconColor)
        Spacer(Modifier.width(12.dp))
        // Weight 1f lets the title fill the width left by the icon, subtitle and chevron; a given
        // subtitleColor colours the title as well.
        Text(title, Modifier.weight(1f), color = subtitleColor ?: textPrimary, fontSize = 15.sp)
        subtitle?.let {
            // fill = false keeps the subtitle only as wide as its text, capped at a share equal to
            // the title's; longer text is cut to one line with an ellipsis.
            Text(
                it, Modifier.padding(start = 8.dp).weight(1f, fill = false), color = subtitleColor ?: textMuted,
                fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
            )
        }
        if (showChevron) Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = textMuted)
    }
}

/**
 * 60.dp = 14.dp row padding + 34.dp icon tile + 12.dp spacer, so the line starts under the title,
 * not under the icon.
 */
@Composable
internal fun RowDivider() {
    HorizontalDivider(Modifier.padding(start = 60.dp), color = divider)
}

/** A row with a control at its end; with onClick the title part opens something too. */
@Composable
internal fun SettingRow(
    title: String,
    icon: ImageVector,
    iconColor: Color,
    onClick: (() -> Unit)? = null,
    trailing: @Composable () -> Unit,
) {
    Row(Modifier.fillMaxWidth().padding(end = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        // Only the icon-and-title part gets onClick, so taps on the trailing control reach that
        // control alone; without onClick this part is not clickable. Its padding sits inside the
        // click area, so the whole left part responds.
        Row(
            Modifier.weight(1f).then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
                .padding(start = 14.dp, top = 12.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconBox(icon, iconColor)
            Spacer(Modifier.width(12.dp))
            Text(title, color = textPrimary, fontSize = 15.sp)
        }
        trailing()
    }
}

/**
 * Uses the NavRow defaults: no subtitle, chevron shown.
 */
@Composable
internal fun SectionRowContent(label: String, icon: ImageVector, iconColor: Color, onClick: () -> Unit) {
    NavRow(title = label, icon = icon, iconColor = iconColor, onClick = onClick)
}

/** Two segments: "Русский" stores "ru", "Тоҷикӣ" stores "tg". */
@Composable
internal fun LanguageToggle(current: String, onChange: (String) -> Unit) {
    Row(Modifier.clip(RoundedCornerShape(8.dp)).background(surface2)) {
        // A segment is highlighted only when current equals its code; any other value leaves both
        // plain. Tapping calls onChange even for the segment already chosen.
        listOf("ru" to "Русский", "tg" to "Тоҷикӣ").forEach { (code, label) ->
            val selected = current == code
            Text(
                label,
                Modifier.clip(RoundedCornerShape(8.dp)).background(if (selected) accent else Color.Transparent)
                    .clickable { onChange(code) }.padding(horizontal = 10.dp, vertical = 6.dp),
                color = if (selected) Color.White else textMuted, fontSize = 13.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
            )
        }
    }
}
