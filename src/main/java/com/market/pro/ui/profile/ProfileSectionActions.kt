/*
 * Builds click handlers for the profile section rows; each wraps the shared navigation callback
 * with one fixed route name, so route strings live here rather than in the rows.
 */
package com.market.pro.ui.profile

/** Each returns the click that opens its section's route. */
internal fun analyticsAction(onNavigate: (String) -> Unit): () -> Unit = { onNavigate("analytics") }

internal fun ordersAction(onNavigate: (String) -> Unit): () -> Unit = { onNavigate("orders") }

internal fun suppliersAction(onNavigate: (String) -> Unit): () -> Unit = { onNavigate("suppliers") }

internal fun expensesAction(onNavigate: (String) -> Unit): () -> Unit = { onNavigate("expenses") }

internal fun returnsAction(onNavigate: (String) -> Unit): () -> Unit = { onNavigate("returns") }
