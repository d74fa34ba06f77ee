/*
 * Keeps notification data as observable state: a per-package count map that callers replace whole,
 * and a newest-first list of recent items capped at 50. Each change builds a new list or map and
 * assigns it rather than mutating the old one.
 */
package com.welbebex.launcher.services

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object NotificationState {
    private val _counts = MutableStateFlow<Map<String, Int>>(emptyMap())
    val counts: StateFlow<Map<String, Int>> = _counts.asStateFlow()

    private val _recent = MutableStateFlow<List<NotificationItem>>(emptyList())
    val recent: StateFlow<List<NotificationItem>> = _recent.asStateFlow()

    fun updateCounts(counts: Map<String, Int>) { _counts.value = counts }

    fun post(pkg: String, key: String, title: String, text: String) {
        val item = NotificationItem(pkg, title, text, System.currentTimeMillis(), key)
        // Any item with the same key is dropped before the new one is prepended, so a repost moves
        // to the front; with 50 distinct keys and a new one, the oldest falls off.
        _recent.value = (listOf(item) + _recent.value.filter { it.key != key }).take(50)
    }

    fun remove(key: String) {
        _recent.value = _recent.value.filter { it.key != key }
    }

    fun clearApp(pkg: String) {
        _recent.value = _recent.value.filter { it.packageName != pkg }
        // Removal works on a copy, so a package with no count just yields an equal map.
        _counts.value = _counts.value.toMutableMap().also { it.remove(pkg) }
    }
}
