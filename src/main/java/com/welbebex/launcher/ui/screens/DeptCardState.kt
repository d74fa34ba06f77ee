/*
 * Holds a Dept card's expanded flag and view mode, defaulting to collapsed grid.
 */
package com.welbebex.launcher.ui.screens

data class DeptCardState(
    val isExpanded: Boolean = false,
    val viewMode: DeptViewMode = DeptViewMode.GRID
)
