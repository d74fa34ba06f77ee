package com.welbebex.launcher.ui.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.ViewSidebar
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.BatteryFull
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.BrightnessMedium
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FlashlightOn
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LocalHospital
import androidx.compose.material.icons.filled.LocalParking
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The launcher's icon names, each a Material icon (material-icons-extended). ArrowBack, Chat and
 * ViewSidebar come in their auto-mirrored form, so they flip in right-to-left layouts.
 */
object WelbebexIcons {
    /**
     * Each icon is a getter, so nothing is read until an icon is used. Icons.Default is an alias
     * of Icons.Filled, so these are the filled variants.
     */
    val add: ImageVector get() = Icons.Default.Add
    val apps: ImageVector get() = Icons.Default.Apps
    /**
     * appsGrid is the GridView glyph. Don't confuse it with grid below, which is Dashboard.
     */
    val appsGrid: ImageVector get() = Icons.Default.GridView
    val arrowBack: ImageVector get() = Icons.AutoMirrored.Filled.ArrowBack
    val arrowDown: ImageVector get() = Icons.Default.ArrowDownward
    val arrowUp: ImageVector get() = Icons.Default.ArrowUpward
    val bank: ImageVector get() = Icons.Default.AccountBalance
    /**
     * Always the full-battery glyph, whatever the actual charge.
     */
    val battery: ImageVector get() = Icons.Default.BatteryFull
    val bluetooth: ImageVector get() = Icons.Default.Bluetooth
    /**
     * A fixed glyph that does not reflect the current brightness level.
     */
    val brightness: ImageVector get() = Icons.Default.BrightnessMedium
    val build: ImageVector get() = Icons.Default.Build
    val calculator: ImageVector get() = Icons.Default.Calculate
    val calendar: ImageVector get() = Icons.Default.CalendarToday
    val camera: ImageVector get() = Icons.Default.CameraAlt
    val car: ImageVector get() = Icons.Default.DirectionsCar
    val chat: ImageVector get() = Icons.AutoMirrored.Filled.Chat
    val checkCircle: ImageVector get() = Icons.Default.CheckCircle
    val close: ImageVector get() = Icons.Default.Close
    /**
     * controller maps to SportsEsports, because Material has no icon named Controller.
     */
    val controller: ImageVector get() = Icons.Default.SportsEsports
    val creditCard: ImageVector get() = Icons.Default.CreditCard
    val delete: ImageVector get() = Icons.Default.Delete
    val download: ImageVector get() = Icons.Default.Download
    val edit: ImageVector get() = Icons.Default.Edit
    val email: ImageVector get() = Icons.Default.Email
    val explore: ImageVector get() = Icons.Default.Explore
    /**
     * Always the lit glyph; it carries no on/off state.
     */
    val flashlight: ImageVector get() = Icons.Default.FlashlightOn
    val folder: ImageVector get() = Icons.Default.Folder
    /**
     * food maps to Restaurant, and heart below maps to Favorite.
     */
    val food: ImageVector get() = Icons.Default.Restaurant
    /**
     * grid is the Dashboard glyph; TabData uses it on every preset button.
     */
    val grid: ImageVector get() = Icons.Default.Dashboard
    val heart: ImageVector get() = Icons.Default.Favorite
    val home: ImageVector get() = Icons.Default.Home
    val info: ImageVector get() = Icons.Default.Info
    /**
     * medical maps to LocalHospital.
     */
    val medical: ImageVector get() = Icons.Default.LocalHospital
    val music: ImageVector get() = Icons.Default.MusicNote
    val navigation: ImageVector get() = Icons.Default.Navigation
    /**
     * network is the Wi-Fi glyph only; there is no cellular variant here.
     */
    val network: ImageVector get() = Icons.Default.Wifi
    val palette: ImageVector get() = Icons.Default.Palette
    val parking: ImageVector get() = Icons.Default.LocalParking
    val pause: ImageVector get() = Icons.Default.Pause
    val phone: ImageVector get() = Icons.Default.Phone
    val photo: ImageVector get() = Icons.Default.Photo
    val play: ImageVector get() = Icons.Default.PlayArrow
    /**
     * power is PowerSettingsNew, the standard power-button symbol.
     */
    val power: ImageVector get() = Icons.Default.PowerSettingsNew
    val search: ImageVector get() = Icons.Default.Search
    val settings: ImageVector get() = Icons.Default.Settings
    val share: ImageVector get() = Icons.Default.Share
    val shopping: ImageVector get() = Icons.Default.ShoppingCart
    val sidebar: ImageVector get() = Icons.AutoMirrored.Filled.ViewSidebar
    val skipNext: ImageVector get() = Icons.Default.SkipNext
    val skipPrevious: ImageVector get() = Icons.Default.SkipPrevious
    val speed: ImageVector get() = Icons.Default.Speed
    val star: ImageVector get() = Icons.Default.Star
    val stop: ImageVector get() = Icons.Default.Stop
    val sync: ImageVector get() = Icons.Default.Sync
    /**
     * user maps to Person, and weather below maps to the fixed WbSunny glyph.
     */
    val user: ImageVector get() = Icons.Default.Person
    val video: ImageVector get() = Icons.Default.Videocam
    val warning: ImageVector get() = Icons.Default.Warning
    val weather: ImageVector get() = Icons.Default.WbSunny
}
