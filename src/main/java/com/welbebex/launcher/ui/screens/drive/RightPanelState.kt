package com.welbebex.launcher.ui.screens.drive

// Panel states for the right column
enum class RightPanelState {
    /**
     * Right-column layout modes: media only, shared, or OBD only.
     */
    MEDIA_ONLY,
    SHARED,
    OBD_ONLY
}
