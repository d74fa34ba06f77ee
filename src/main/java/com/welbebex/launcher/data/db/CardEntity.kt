package com.welbebex.launcher.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Represents a single WELBEBEX tile.
 * @param id unique identifier
 * @param type tile kind discriminator
 * @param title display label
 * @param subtitle optional second line
 * @param iconName icon key
 * @param colorName WELBEBEX palette color name
 * @param gridSpanX horizontal cell span
 * @param gridSpanY vertical cell span
 * @param isVisible whether the tile is rendered
 * @param intentPackage package name to launch
 * @param galleryBucketId gallery folder bucket id
 * @param galleryBucketName human-readable gallery folder label
 * @param isStackedBelow true if this card renders as the lower part of a vertical stack
 * @param gridCol        column in the grid canvas
 * @param gridRow        row (0 = top, increasing downward)
 * @param gridInitialized whether this card has been placed on the grid
 * @param appWidgetId    allocated app widget id, -1 if none
 * @param widgetProviderPackage package of the widget provider
 * @param widgetProviderClass   class name of the widget provider
 * @param opacity        tile opacity (1 = fully opaque)
 * @param showRam        show RAM usage in the footer row
 * @param showStorage    show storage usage in the footer row
 * @param useAppIcon     use the installed app's own icon as the tile badge
 * @param doubleTapPackage package name to launch on double-tap
 * @param notificationAppsJson JSON array of included package names
 * @param notificationMaxCount maximum badges to show
 * @param swipeActionsJson per-gesture swipe config JSON
 * @param commsAppsJson JSON array of comms alert apps
 */
@Entity(tableName = "cards")
data class CardEntity(
    @PrimaryKey val id: String,
    val type: String,
    val title: String,
    val subtitle: String = "",
    val iconName: String,
    val colorName: String,
    val gridSpanX: Int = 2,
    val gridSpanY: Int = 1,
    val isVisible: Boolean = true,
    val intentPackage: String? = null,
    val swipeActionsJson: String = "{}",
    // Gallery-specific fields
    val galleryBucketId: String? = null,
    val galleryBucketName: String? = null,
    // When true the card renders as the lower of a vertical stack.
    val isStackedBelow: Boolean = false,
    // ── Free-form drag grid position ─────────────────────────────────────────
    // gridCol / gridRow: cell coordinates in the grid.
    // gridInitialized: false means this card hasn't been placed yet.
    // appWidgetId: Android appWidgetId for a hosted widget.
    val gridCol: Int = 0,
    val gridRow: Int = 0,
    val gridInitialized: Boolean = false,
    val appWidgetId: Int = -1,
    val widgetProviderPackage: String? = null,
    val widgetProviderClass: String? = null,
    // ── Per-card appearance overrides ────────────────────────────────────────
    val iconPackPackage: String? = null,
    val iconPackDrawableName: String? = null,
    val opacity: Float = 1f,
    // ── Device-status footer visibility toggles ──────────────────────────────
    val showRam: Boolean = true,
    val showStorage: Boolean = true,
    // ── App-tile icon source ─────────────────────────────────────────────────
    val useAppIcon: Boolean = true,
    // ── Double-tap target ────────────────────────────────────────────────────
    val doubleTapPackage: String? = null,
    // ── Notification App Group config ────────────────────────────────────────
    val notificationAppsJson: String = "[]",
    val notificationMaxCount: Int = 3,
    // ── Comms alert config ───────────────────────────────────────────────────
    val commsAppsJson: String = "[]",
    val commsNotifHiddenJson: String = "[]",
    val backgroundImageUri: String? = null,
    val sortOrder: Int = 0
)
