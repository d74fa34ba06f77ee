/*
 * Turns free-form names into theme resources: getIcon maps a name to a WelbebexIcons vector and
 * getColor maps a name to a WelbebexColors value. Both uppercase the input before matching, so
 * case does not matter, and neither throws: a name with no match gets a fixed default. The two
 * functions share no state and may be called in any order.
 */
package com.welbebex.launcher.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

object ResourceMapper {
    fun getIcon(name: String): ImageVector {
        // Kotlin's uppercase() is locale-independent, so "music" or "Music" both match "MUSIC" on
        // any device. Spaces, plurals or other spellings such as "cars" miss and fall through to
        // the apps icon. "APPS" returns that same icon, so a caller cannot tell a miss from an
        // explicit request.
        return when (name.uppercase()) {
            "NAVIGATION" -> WelbebexIcons.navigation
            "FOOD" -> WelbebexIcons.food
            "PARKING" -> WelbebexIcons.parking
            "CAR" -> WelbebexIcons.car
            "CAMERA" -> WelbebexIcons.camera
            "PHONE" -> WelbebexIcons.phone
            "BANK" -> WelbebexIcons.bank
            "MUSIC" -> WelbebexIcons.music
            "PLAY" -> WelbebexIcons.play
            "CHAT" -> WelbebexIcons.chat
            "EXPLORE" -> WelbebexIcons.explore
            "NETWORK" -> WelbebexIcons.network
            "SHOPPING" -> WelbebexIcons.shopping
            "VIDEO" -> WelbebexIcons.video
            "FOLDER" -> WelbebexIcons.folder
            "MEDICAL" -> WelbebexIcons.medical
            "WEATHER" -> WelbebexIcons.weather
            "WARNING" -> WelbebexIcons.warning
            "FLASHLIGHT" -> WelbebexIcons.flashlight
            "SETTINGS" -> WelbebexIcons.settings
            "EMAIL" -> WelbebexIcons.email
            "SEARCH" -> WelbebexIcons.search
            "PALETTE" -> WelbebexIcons.palette
            "STAR" -> WelbebexIcons.star
            "CALCULATOR" -> WelbebexIcons.calculator
            "CALENDAR" -> WelbebexIcons.calendar
            "APPS" -> WelbebexIcons.apps
            "CONTROLLER" -> WelbebexIcons.controller
            "BATTERY" -> WelbebexIcons.battery
            "BUILD" -> WelbebexIcons.build
            "BLUETOOTH" -> WelbebexIcons.bluetooth
            "DOWNLOAD" -> WelbebexIcons.download
            "SHARE" -> WelbebexIcons.share
            "HEART" -> WelbebexIcons.heart
            "USER" -> WelbebexIcons.user
            "SPEED" -> WelbebexIcons.speed
            "PHOTO" -> WelbebexIcons.photo
            else -> WelbebexIcons.apps
        }
    }

    fun getColor(name: String): Color {
        // Some keys are aliases: "WARNING" gives the same yellow as "YELLOW", "ERROR" the same red
        // as "RED", and "INFO" the same blue as "BLUE". Keys are single words with no separator,
        // so "DARK_GRAY" or "dark gray" miss. They fall back to orange, the same value "ORANGE"
        // returns.
        return when (name.uppercase()) {
            "ORANGE" -> WelbebexColors.orange
            "TANGERINE" -> WelbebexColors.tangerine
            "BLUE" -> WelbebexColors.blue
            "PURPLE" -> WelbebexColors.vibrantPurple
            "RED" -> WelbebexColors.red
            "YELLOW" -> WelbebexColors.yellow
            "GOLD" -> WelbebexColors.gold
            "GRAY" -> WelbebexColors.gray
            "WHITE" -> WelbebexColors.white
            "DARKGRAY" -> WelbebexColors.darkGray
            "NAVY" -> WelbebexColors.vibrantNavy
            "LIGHTBLUE" -> WelbebexColors.vibrantBlue
            "TEAL" -> WelbebexColors.vibrantTeal
            "SUCCESS" -> WelbebexColors.green
            "WARNING" -> WelbebexColors.yellow
            "ERROR" -> WelbebexColors.red
            "INFO" -> WelbebexColors.blue
            "PINK" -> WelbebexColors.vibrantRose
            "VIOLET" -> WelbebexColors.violet
            "VIBRANTCYAN" -> WelbebexColors.vibrantCyan
            else -> WelbebexColors.orange // Default fallback
        }
    }
}
