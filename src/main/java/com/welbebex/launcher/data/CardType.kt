package com.welbebex.launcher.data

/** The kinds of home-screen card; stored by name in CardEntity.type. */
enum class CardType {
    /**
     * Names are stored as text; renaming or removing one makes CardType.valueOf throw for saved
     * rows.
     */
    APP_LAUNCHER,
    APP_DRAWER,
    MUSIC_CONTROL,
    GALLERY_CAROUSEL,
    SYSTEM,
    WIDGET,
    NOTIFICATION,
    DIAL,
    COMMS
}
