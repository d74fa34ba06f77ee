package com.welbebex.launcher.services

// ── NotificationItem ───────────────────────────────────────────────────────────
/**
 * Represents a single notification kept in [NotificationState.recent].
 *
 * @param packageName Source app package — used to clear all items of an app
 * @param title       Notification title
 * @param text        Notification body text
 * @param timestamp   Time the item was posted (ms since epoch)
 * @param key         Notification key — used to replace and remove items
 */
data class NotificationItem(
    val packageName: String,
    val title: String,
    val text: String,
    val timestamp: Long,
    val key: String
)
