package com.welbebex.launcher.data

/**
 * Snapshot of the launcher's customization settings.
 */
data class WelbebexProfile(
    val version: Int = 2,
    val exportedAt: Long = System.currentTimeMillis(),

    // Theme & visuals
    val selectedTheme: String = "ORANGE",
    val customPrimaryColor: String = "#FF9900",
    val customSecondaryColor: String = "#CC6600",
    val customTertiaryColor: String = "#99CCFF",
    val selectedTypography: String = "MODERN",
    val headerTitle: String = "HERMES",
    val headerSubtitle: String = "WELBEBEX LAUNCHER V2.1",

    // Metrics
    val cardCornerRadius: Int = 12,
    val gridCellSizeDp: Int = 44,
    val globalCardOpacity: Float = 1.0f,

    // Visibility & modes
    val cleanMode: Boolean = false,
    val hourlyTheme: Boolean = false,
    val batteryAdaptiveTheme: Boolean = false,
    val weatherAdaptiveTheme: Boolean = false,

    // Sidebar
    val sidebarPosition: String = "LEFT",
    val sidebarWidthDp: Int = 80,
    val sidebarInnerCornerRadius: Int = 8,
    val sidebarOuterCornerRadius: Int = 8,
    val isSidebarVisible: Boolean = true,
    val sidebarWidgets: List<String> = emptyList(),
    val sidebarSwipeActionsJson: String = "{}",

    // Modules visibility
    val showMusic: Boolean = true,
    val showMedia: Boolean = true,
    val showNav: Boolean = true,
    val showGallery: Boolean = true,
    val showGaming: Boolean = true,
    val showSocial: Boolean = true,
    val showRecentApps: Boolean = true,

    // App drawer
    val appListEnhancedStyle: Boolean = true,
    val appListViewMode: String = "LIST",
    val departmentOverridesJson: String = "{}",
    val hiddenApps: List<String> = emptyList(),
    val appListDepartmentsJson: String = "",

    // Drive Mode
    val driveLeftPanel: String = "SPEED",
    val driveSplitRatio: Float = 0.6f,
    val driveMapBehindSpeed: Boolean = true,
    val driveMapOpacity: Float = 0.4f,
    val driveContentVerticalBias: Float = 0.0f,
    val driveAddressVisible: Boolean = true,
    val navDistanceFontScale: Float = 1.0f,
    val navInstructionFontScale: Float = 1.0f,
    val speedFontScale: Float = 1.0f,
    val driveSpeedOffsetX: Float = 0.5f,
    val driveSpeedOffsetY: Float = 0.45f,
    val driveNavOffsetX: Float = 0.5f,
    val driveNavOffsetY: Float = 0.30f,
    val driveAddressOffsetX: Float = 0.5f,
    val driveAddressOffsetY: Float = 0.78f,
    val driveModeAutoOrientation: Boolean = false,
    val driveModeAutoBluetooth: Boolean = false,
    val driveModeDnd: Boolean = false,

    // Feedback & general
    val hapticStrength: String = "MEDIUM",
    val appLanguage: String = "TR",
    val paymentAppPackage: String = "com.garanti.cepsumesi",
    val selectedIconPack: String = "",
    val colorMorphMode: String = "GRADIENT",

    // Layout presets as JSON
    val layoutPresetsJson: String = "[]",

    // Card layout as JSON
    val cardLayoutJson: String = "[]"
)
