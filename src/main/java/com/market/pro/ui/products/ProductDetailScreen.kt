/*
 * Renders a read-only detail page for one Product in a scaffold whose back arrow calls onBack.
 * ProductDetailScreen works out the stock status once and passes its colour, icon and label down,
 * so the header badge and the stock figures always share a colour. A lazy column then stacks cards
 * for header, prices, stock, an optional barcode and general info. Each card is wrapped in
 * DetailCard and builds its rows from the shared ValueTile and InfoRow helpers. Only the barcode
 * card has an action: it copies the code to the clipboard and shows a toast.
 */
package com.market.pro.ui.products

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.market.pro.data.models.Product
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.background
import com.market.pro.ui.theme.blueColor
import com.market.pro.ui.theme.orangeColor
import com.market.pro.ui.theme.purpleColor
import com.market.pro.ui.theme.redColor
import com.market.pro.ui.theme.surface1
import com.market.pro.ui.theme.surface2
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.util.formattedQty

@Composable
fun ProductDetailScreen(product: Product, onBack: () -> Unit = {}) {
    // The status is worked out once per composition and passed to both HeaderCard and StockCard,
    // so the badge and the stock tile cannot disagree.
    val (statusColor, statusIcon, statusLabel) = status(product)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(product.name, maxLines = 1) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = surface1,
                    navigationIconContentColor = textPrimary,
                    titleContentColor = textPrimary
                )
            )
        },
        containerColor = background
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().background(background).padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Card order here is the on-screen order; each item is a separate lazy entry, spaced
            // 14dp apart by the column's arrangement.
            item { HeaderCard(product, statusColor, statusIcon, statusLabel) }
            item { PricesCard(product) }
            item { StockCard(product, statusColor) }
            // The barcode card is added only when a barcode exists, which is what makes the
            // non-null assertion inside BarcodeCard hold.
            if (product.barcode != null) {
                item { BarcodeCard(product) }
            }
            item { InfoCard(product) }
        }
    }
}

/**
 * Whole amounts drop the decimals and others keep two, using the default locale's number format:
 * 150.0 gives "150 сомони", 12.5 gives "12.50 сомони".
 */
private fun fmtMoney(v: Double): String {
    val s = if (v % 1.0 == 0.0) "%.0f".format(v) else "%.2f".format(v)
    return "$s сомони"
}

// Stock status: colour, icon and label
private fun status(product: Product): Triple<Color, ImageVector, String> =
    when {
        // The order of the branches matters. Zero or negative stock is caught first, so an empty
        // product shows "Нет" even when it also sits below its minimum.
        product.stockQuantity <= 0 -> Triple(redColor,    Icons.Filled.Cancel,       "Нет")
        // A minimum of 0 means no threshold, so any positive stock falls through to "В наличии".
        // Otherwise stock 3 with minimum 5 gives the orange "Мало", and stock exactly equal to the
        // minimum counts as low too.
        product.minStock > 0 && product.stockQuantity <= product.minStock ->
                                      Triple(orangeColor, Icons.Filled.Warning,      "Мало")
        else                       -> Triple(accent,      Icons.Filled.CheckCircle,  "В наличии")
    }

@Composable private fun HeaderCard(product: Product, statusColor: Color, statusIcon: ImageVector, statusLabel: String) {
    DetailCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Аватар
            Box(
                modifier = Modifier.size(72.dp).clip(RoundedCornerShape(16.dp)).background(accent.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center
            ) {
                // The avatar letter is the first character of the name, upper-cased; an empty name
                // yields an empty string rather than an error.
                Text(product.name.take(1).uppercase(), fontSize = 30.sp, fontWeight = FontWeight.Bold, color = accent)
            }

            Spacer(Modifier.width(14.dp))

            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    product.name,
                    fontSize = 17.sp, fontWeight = FontWeight.Bold,
                    color = textPrimary, maxLines = 2
                )

                // The category chip is skipped when the product has no category; the assertion
                // below relies on this check.
                if (product.categoryName != null) {
                    Box(
                        modifier = Modifier.clip(RoundedCornerShape(8.dp))
                            .background(blueColor)
                            .padding(horizontal = 8.dp, vertical = 3.dp)
                    ) {
                        Text(product.categoryName!!, fontSize = 11.sp, color = Color.White)
                    }
                }

                // Статус
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(statusIcon, null, Modifier.size(16.dp), tint = statusColor)
                    Spacer(Modifier.width(4.dp))
                    Text(statusLabel, fontSize = 13.sp, color = statusColor)
                }
            }
        }
    }
}


/**
 * Shows current stock against the minimum, both in the product's unit, plus a fill bar that only
 * appears when a minimum is set.
 */
@Composable private fun StockCard(product: Product, statusColor: Color) {
    DetailCard {
        Text("Остаток", fontSize = 13.sp, color = textMuted, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(12.dp))
        // Missing units fall back to "шт", the same default InfoCard uses, so both cards name the
        // same unit.
        val unit = product.unitName ?: "шт"
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Both tiles take weight 1f inside the Row, so they split the card width equally
            // whatever their text length.
            ValueTile(Modifier.weight(1f), "На складе", "${product.stockQuantity.formattedQty()} $unit", 18.sp, statusColor, bold = true)
            ValueTile(Modifier.weight(1f), "Мин. остаток", "${product.minStock.formattedQty()} $unit", 18.sp, textMuted, bold = false)
        }
        // The minStock > 0 guard keeps the ratio below from dividing by zero and hides the bar for
        // products without a threshold.
        if (product.minStock > 0) {
            Spacer(Modifier.height(12.dp))
            // The ratio is stock over minimum, so 20 on a minimum of 10 gives 2 and the label
            // reads "Заполненность: 200%"; the same value feeds the progress bar.
            val ratio = product.stockQuantity / product.minStock
            Text("Заполненность: ${(ratio * 100).toInt()}%", fontSize = 12.sp, color = textMuted)
            Spacer(Modifier.height(6.dp))
            LinearProgressIndicator(
                progress = { ratio.toFloat() },
                modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)),
                color = statusColor, trackColor = surface2
            )
        }
    }
}

/**
 * Shows selling and purchase price side by side, with the selling price larger and bold. A markup
 * line is added only when a purchase price is known.
 */
@Composable fun PricesCard(product: Product) {
    DetailCard {
        Text("Цены", fontSize = 13.sp, color = textMuted, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            ValueTile(Modifier.weight(1f), "Цена продажи", fmtMoney(product.price), 20.sp, accent, bold = true)
            ValueTile(Modifier.weight(1f), "Закупочная", fmtMoney(product.purchasePrice), 15.sp, textMuted, bold = false)
        }
        // Markup is shown only for a positive purchase price; with none recorded the line is left
        // out.
        if (product.purchasePrice > 0) {
            Spacer(Modifier.height(10.dp))
            // margin comes from Product and is printed with one decimal, for example 25.0 becomes
            // "Наценка: 25.0%".
            Text("Наценка: ${"%.1f".format(product.margin)}%", fontSize = 13.sp, color = accent)
        }
    }
}

/**
 * Must only be called for a product with a non-null barcode, as ProductDetailScreen ensures; the
 * text below asserts it.
 */
@Composable fun BarcodeCard(product: Product) {
    // Clipboard and context are read here in the composable body because composition locals cannot
    // be read inside the onClick lambda.
    val clipboard = LocalClipboardManager.current
    val ctx = LocalContext.current
    DetailCard {
        Text("Штрихкод", fontSize = 13.sp, color = textMuted, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(12.dp))
        Text(product.barcode!!, fontSize = 20.sp, fontFamily = FontFamily.Monospace, color = textPrimary)
        Spacer(Modifier.height(12.dp))
        Button(
            onClick = {
                clipboard.setText(AnnotatedString(product.barcode ?: ""))
                Toast.makeText(ctx, "Скопировано", Toast.LENGTH_SHORT).show()
            },
            colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color.White)
        ) {
            Icon(Icons.Filled.ContentCopy, null, Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            Text("Скопировать", fontSize = 13.sp)
        }
    }
}

/**
 * Lists SKU, unit and active state as label/value rows. The SKU shows a dash when absent, and the
 * status row turns red with "Архив" for inactive products.
 */
@Composable fun InfoCard(product: Product) {
    DetailCard {
        Text("Информация", fontSize = 13.sp, color = textMuted, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(12.dp))
        InfoRow(Icons.Filled.Tag,        blueColor,    "Артикул",  product.sku ?: "—")
        Spacer(Modifier.height(10.dp))
        InfoRow(Icons.Filled.Straighten, purpleColor,  "Единица",  product.unitName ?: "шт")
        Spacer(Modifier.height(10.dp))
        InfoRow(Icons.Filled.Circle,
            if (product.isActive) accent else redColor,
            "Статус",
            if (product.isActive) "Активен" else "Архив"
        )
    }
}

// ── Helpers ────────────────────────────────────────────────────────────────

@Composable
private fun DetailCard(content: @Composable ColumnScope.() -> Unit) {
    // The caller's content runs in ColumnScope, so every card stacks its children vertically
    // inside the same rounded 16dp-padded surface.
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(surface1).padding(16.dp),
        content = content
    )
}

@Composable
private fun ValueTile(
    modifier: Modifier = Modifier,
    label: String, value: String, valueSize: TextUnit,
    valueColor: Color, bold: Boolean
) {
    // The caller's modifier comes first, so a weight set by the parent Row applies before the
    // clip, background and padding added here.
    Column(
        modifier = modifier.clip(RoundedCornerShape(12.dp)).background(surface2).padding(12.dp)
    ) {
        Text(label, fontSize = 11.sp, color = textMuted)
        Spacer(Modifier.height(6.dp))
        // Only the value's size, colour and weight vary between callers; the label style is fixed
        // so all tiles line up.
        Text(value, fontSize = valueSize, fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal, color = valueColor)
    }
}

@Composable
private fun InfoRow(icon: ImageVector, iconColor: Color, label: String, value: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The icon sits on a 12% tint of its own colour, matching the avatar style in HeaderCard.
        Box(
            modifier = Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(iconColor.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center
        ) { Icon(icon, null, Modifier.size(18.dp), tint = iconColor) }
        Spacer(Modifier.width(12.dp))
        Text(label, fontSize = 13.sp, color = textMuted)
        // The weighted spacer takes up all the free width, pushing the value to the card's right
        // edge whatever the label length.
        Spacer(Modifier.weight(1f))
        Text(value, fontSize = 13.sp, color = textPrimary, fontWeight = FontWeight.SemiBold)
    }
}
