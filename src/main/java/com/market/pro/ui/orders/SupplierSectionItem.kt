/*
 * Renders a supplier picker inside a section card. A read-only outlined field shows the chosen
 * supplier's name, and an exposed dropdown under it offers a no-supplier entry followed by one
 * entry per supplier in the observed list. All state belongs to the caller: supplierExpanded holds
 * whether the menu is open, and selectedSupplier holds the choice, with null meaning no supplier.
 * Every menu item writes the selection first and then closes the menu. Because all three values
 * are read as Compose state, changing any of them recomposes the card.
 */
package com.market.pro.ui.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenu
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.market.pro.data.models.Supplier
import com.market.pro.ui.theme.accent
import com.market.pro.ui.theme.border
import com.market.pro.ui.theme.surface2
import com.market.pro.ui.theme.textMuted
import com.market.pro.ui.theme.textPrimary
import com.market.pro.ui.theme.textSecondary

/**
 * The opt-in is required because the exposed dropdown menu APIs used here are marked experimental
 * in Material 3. The function creates no state of its own and only reads and writes the states it
 * is given.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SupplierSectionItem(
    supplierExpanded: MutableState<Boolean>,
    selectedSupplier: MutableState<Supplier?>,
    suppliers: State<List<Supplier>>
) {
    SectionCard(title = "Поставщик", icon = Icons.Default.Business) {
                // The box is controlled: it only reports requested changes through
                // onExpandedChange, and the open flag lives solely in supplierExpanded, so
                // anything else that writes false to it also closes the menu. When
                // selectedSupplier is null, the field shows the same caption as the no-supplier
                // item, so an empty selection and that explicit choice look alike.
                ExposedDropdownMenuBox(
                    expanded    = supplierExpanded.value,
                    onExpandedChange = { supplierExpanded.value = it },
                ) {
                    // The field is read-only and drops edits, so the value can only change through
                    // the menu. menuAnchor ties it to the ExposedDropdownMenuBox so that tapping
                    // it toggles the menu and the menu opens under it.
                    OutlinedTextField(
                        value         = selectedSupplier.value?.name ?: "Без поставщика",
                        onValueChange = {},
                        readOnly      = true,
                        label         = { Text("Выберите поставщика") },
                        trailingIcon  = {
                            Icon(
                                if (supplierExpanded.value) Icons.Default.KeyboardArrowUp
                                else Icons.Default.KeyboardArrowDown,
                                contentDescription = null,
                            )
                        },
                        modifier  = Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
                        colors    = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
                        focusedContainerColor = surface2, unfocusedContainerColor = surface2,
                        focusedBorderColor = accent, unfocusedBorderColor = border,
                    ),
                        shape      = RoundedCornerShape(12.dp),
                    )
                    // The menu shares the box's expanded flag. A tap outside it triggers
                    // onDismissRequest, which closes it and leaves selectedSupplier unchanged.
                    ExposedDropdownMenu(
                        expanded         = supplierExpanded.value,
                        onDismissRequest = { supplierExpanded.value = false },
                        modifier         = Modifier.background(surface2),
                    ) {
                        // Option: no supplier
                        DropdownMenuItem(
                            text    = { Text("Без поставщика", color = textSecondary) },
                            onClick = {
                                selectedSupplier.value = null
                                supplierExpanded.value = false
                            },
                            contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding,
                        )
                        // Suppliers appear in list order after the no-supplier entry, and an empty
                        // list leaves that entry on its own. Choosing one stores the Supplier
                        // object itself in selectedSupplier and then closes the menu, matching the
                        // no-supplier handler.
                        suppliers.value.forEach { supplier ->
                            DropdownMenuItem(
                                text    = {
                                    Column {
                                        Text(supplier.name, color = textPrimary,
                                            style = MaterialTheme.typography.bodyMedium)
                                        // The muted second line appears only when phone is
                                        // non-empty, so suppliers with an empty phone show just
                                        // the name.
                                        if (supplier.phone.isNotEmpty())
                                            Text(supplier.phone, color = textMuted,
                                                style = MaterialTheme.typography.labelSmall)
                                    }
                                },
                                onClick = {
                                    selectedSupplier.value = supplier
                                    supplierExpanded.value = false
                                },
                                contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding,
                            )
                        }
                    }
                }
            }
}
