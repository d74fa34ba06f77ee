/*
 * Invoked with no arguments, it reads selectingFor to choose which of four action states receives
 * the app's package name, then resets the shared picker state.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.runtime.MutableState

/** Assigns the picked app to the swipe direction being edited, then closes the picker. */
private class ActionPickHandler(
    private val app: AppInfo,
    private val selectingFor: MutableState<String?>,
    private val upAction: MutableState<String>,
    private val downAction: MutableState<String>,
    private val leftAction: MutableState<String>,
    private val rightAction: MutableState<String>,
    private val searchQuery: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Any other value, including null, changes no action, but both resets below still run.
        when (selectingFor.value) {
            "UP" -> upAction.value = app.packageName
            "DOWN" -> downAction.value = app.packageName
            "LEFT" -> leftAction.value = app.packageName
            "RIGHT" -> rightAction.value = app.packageName
        }
        selectingFor.value = null
        searchQuery.value = ""
    }
}
