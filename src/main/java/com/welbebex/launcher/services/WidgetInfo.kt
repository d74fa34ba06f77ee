package com.welbebex.launcher.services

import android.appwidget.AppWidgetProviderInfo
import android.graphics.drawable.Drawable

/**
 * Holds the metadata of an installed widget provider for the widget catalog.
 */
data class WidgetInfo(
    val providerInfo: AppWidgetProviderInfo,   // system provider record
    val label: String,                          // human-readable widget name
    val icon: Drawable?,                        // provider icon
    val previewImage: Drawable?,                // widget preview
    val packageName: String,
    val className: String,
    val minWidth: Int,                          // dp
    val minHeight: Int,                         // dp
    /**
     * How many grid columns this widget would like to span (1–6).
     * Derived from [AppWidgetProviderInfo.targetCellWidth] on API 31+,
     * or estimated from [minWidth] otherwise.
     */
    val recommendedSpanX: Int = 3,
    /**
     * How many grid rows this widget would like to span (1–10).
     * Derived from [AppWidgetProviderInfo.targetCellHeight] on API 31+,
     * or estimated from [minHeight] otherwise.
     */
    val recommendedSpanY: Int = 2
)
