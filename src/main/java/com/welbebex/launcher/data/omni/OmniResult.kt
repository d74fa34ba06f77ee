/*
 * Describes one categorized result with optional icon, photo, and extra actions.
 */
package com.welbebex.launcher.data.omni

data class OmniResult(
    val id: String,
    val title: String,
    val subtitle: String = "",
    val category: OmniCategory,
    val iconPackage: String? = null,
    val photoUri: String? = null,
    val actions: List<OmniAction> = emptyList(),
    val primaryAction: () -> Unit = {}
)
