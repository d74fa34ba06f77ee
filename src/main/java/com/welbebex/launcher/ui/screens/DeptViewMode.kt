/*
 * Lists the two ways a Dept card can show its contents.
 */
package com.welbebex.launcher.ui.screens

enum class DeptViewMode { GRID, LIST }
