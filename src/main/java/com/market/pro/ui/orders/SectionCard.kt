/*
 * Draws a rounded card with an accent icon and a title row, then the caller's content below them
 * in the same column. Content is a ColumnScope lambda, so its children stack vertically and can
 * use ColumnScope modifiers. Padding, corner radius and the surface color are fixed here, so every
 * card built with it looks the same.
 */
package com.market.pro.ui.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.textPrimary

/** A rounded surface card with an icon and a title above its content. */
@Composable
internal fun SectionCard(title: String, icon: ImageVector, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(surface1).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description because the title text next to it carries the
            // meaning.
            Icon(icon, null, Modifier.size(20.dp), tint = accent)
            Spacer(Modifier.width(8.dp))
            Text(title, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
        // A fixed 12dp gap separates the header from the content.
        Spacer(Modifier.height(12.dp))
        // Called inside the Column, so the caller's children stack directly under the header and
        // not in a nested layout.
        content()
    }
}
