/*
 * Holds one CardDescriptor per card type and looks them up by CardType. Each descriptor sets the
 * grid and settings labels, the accent colour and the defaults that buildConfig copies into a new
 * CardConfig. Spans not given here fall back to the CardDescriptor defaults of 3 by 2. For
 * example, CardRegistry[CardType.DIAL].buildConfig() gives title "DIAL", colour "Violet",
 * gridSpanX 2 and gridSpanY 3. The add-card dialog lists types in the order of all.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.ui.graphics.Color
import com.welbebex.launcher.data.CardType
import com.welbebex.launcher.ui.theme.WelbebexColors

object CardRegistry {

    /**
     * Each entry has a distinct CardType. The order here is the order the add-card dialog shows.
     * Entries that leave out defaultGridSpanX and defaultGridSpanY get 3 by 2. APP_DRAWER,
     * NOTIFICATION and DIAL set their own spans.
     */
    val all: List<CardDescriptor> = listOf(
        CardDescriptor(
            type             = CardType.APP_LAUNCHER,
            gridLabel        = "APP\nLAUNCHER",
            settingsLabel    = "APP LAUNCHER",
            accentColor      = WelbebexColors.orange,
            defaultTitle     = "NEW CARD",
            defaultIconName  = "Apps",
            defaultColorName = "Orange"
        ),
        CardDescriptor(
            type             = CardType.APP_DRAWER,
            gridLabel        = "APP\nDRAWER",
            settingsLabel    = "APP DRAWER",
            accentColor      = WelbebexColors.blue,
            defaultTitle     = "APPLICATIONS",
            defaultIconName  = "AppsGrid",
            defaultColorName = "Blue",
            defaultGridSpanX = 2,
            defaultGridSpanY = 2
        ),
        CardDescriptor(
            type             = CardType.MUSIC_CONTROL,
            gridLabel        = "MEDIA\nCONTROL",
            settingsLabel    = "MEDIA CONTROL",
            accentColor      = WelbebexColors.tangerine,
            defaultTitle     = "SUB-SPACE AUDIO",
            defaultIconName  = "Music",
            defaultColorName = "Gold"
        ),
        CardDescriptor(
            type             = CardType.GALLERY_CAROUSEL,
            gridLabel        = "IMAGE\nLOGS",
            settingsLabel    = "IMAGE LOGS",
            accentColor      = WelbebexColors.lavender,
            defaultTitle     = "IMAGE LOGS",
            defaultIconName  = "Explore",
            defaultColorName = "Tangerine"
        ),
        CardDescriptor(
            type             = CardType.SYSTEM,
            gridLabel        = "SYSTEM\nSTATUS",
            settingsLabel    = "SYSTEM STATUS",
            accentColor      = WelbebexColors.gold,
            defaultTitle     = "SYSTEM",
            defaultIconName  = "Build",
            defaultColorName = "Orange"
        ),
        CardDescriptor(
            type             = CardType.WIDGET,
            gridLabel        = "ANDROID\nWIDGET",
            settingsLabel    = "WIDGET",
            accentColor      = WelbebexColors.violet,
            defaultTitle     = "WIDGET",
            defaultIconName  = "Widget",
            defaultColorName = "Violet"
        ),
        CardDescriptor(
            type             = CardType.NOTIFICATION,
            gridLabel        = "NOTIF\nCARD",
            settingsLabel    = "NOTIFICATION",
            accentColor      = WelbebexColors.vibrantCyan,
            defaultTitle     = "ALERTS",
            defaultIconName  = "Notification",
            defaultColorName = "VibrantCyan",
            defaultGridSpanX = 3,
            defaultGridSpanY = 3
        ),
        CardDescriptor(
            type             = CardType.DIAL,
            gridLabel        = "DIAL\nCARD",
            settingsLabel    = "FAST DIAL",
            accentColor      = WelbebexColors.green,
            defaultTitle     = "DIAL",
            defaultIconName  = "Phone",
            defaultColorName = "Violet",
            defaultGridSpanX = 2,
            defaultGridSpanY = 3
        ),
        CardDescriptor(
            type             = CardType.COMMS,
            gridLabel        = "COMM\nLINKS",
            settingsLabel    = "COMM LINKS",
            accentColor      = WelbebexColors.blue,
            defaultTitle     = "COMMUNICATIONS",
            defaultIconName  = "Chat",
            defaultColorName = "Blue"
        )
    )

    /**
     * This must stay below all, because object properties are initialised top to bottom and all
     * would still be null here otherwise. associateBy keeps the last descriptor when two share a
     * type.
     */
    private val byType: Map<CardType, CardDescriptor> = all.associateBy { it.type }

    /**
     * getValue throws NoSuchElementException for a CardType that has no entry in all, so each type
     * a card can hold needs a descriptor. accentColor goes through here too.
     */
    operator fun get(type: CardType): CardDescriptor =
        byType.getValue(type)

    /** The types the add-card dialog offers, in the order of [all]. */
    fun selectableDescriptors(): List<CardDescriptor> = all

    /** Convenience: accent color keyed directly off CardType. */
    fun accentColor(type: CardType): Color =
        get(type).accentColor
}
