/*
 * Holds one card's settings as a mutable record: its type, text, icon, color, grid span and
 * position, visibility, and optional app, gallery, widget, icon-pack, notification and
 * background-image extras.
 */
package com.welbebex.launcher.data

import java.util.UUID

/**
 * As a data class, copy() is shallow, so a copy shares its swipe, notification and comms
 * collections with the source. Omitting id creates a new random UUID string, so pass the stored id
 * when rebuilding a card.
 */
data class CardConfig(
    val id: String = UUID.randomUUID().toString(),
    val type: CardType,
    var title: String,
    var subtitle: String = "",
    var iconName: String,
    var colorName: String,
    var gridSpanX: Int = 2,
    var gridSpanY: Int = 1,
    var isVisible: Boolean = true,
    var intentPackage: String? = null,
    var swipeActions: MutableMap<String, String> = mutableMapOf(),
    var galleryBucketId: String? = null,
    var galleryBucketName: String? = null,
    var isStackedBelow: Boolean = false,
    var gridCol: Int = 0,
    var gridRow: Int = 0,
    var gridInitialized: Boolean = false,
    var appWidgetId: Int = -1,
    var widgetProviderPackage: String? = null,
    var widgetProviderClass: String? = null,
    var iconPackPackage: String? = null,
    var iconPackDrawableName: String? = null,
    var opacity: Float = 1.0f,
    var showRam: Boolean = true,
    var showStorage: Boolean = true,
    var useAppIcon: Boolean = true,
    var doubleTapPackage: String? = null,
    var notificationApps: MutableList<String> = mutableListOf(),
    var notificationMaxCount: Int = 3,
    var commsApps: MutableList<String> = mutableListOf(),
    var commsNotifHidden: MutableSet<String> = mutableSetOf(),
    var backgroundImageUri: String? = null
)
