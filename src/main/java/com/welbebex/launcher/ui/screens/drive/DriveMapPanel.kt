/*
 * Draws a driving dashboard over an optional styled Google map. GPS fixes update the speed,
 * bearing and camera, and each fix is reverse-geocoded into a street name. Navigation text and
 * traffic alerts come from MediaState flows and feed an alert bar, a speed or turn-icon block, an
 * instruction block and an address block. A long press toggles edit mode, in which those blocks
 * can be dragged. Each dragged position is saved to UserPreferences as a fraction of the container
 * size, and turned back into pixels once the container has been measured. Private helpers clamp
 * the drag offsets, pick a turn icon by matching keywords in the instruction, and build the map
 * style JSON from the theme colors.
 */
package com.welbebex.launcher.ui.screens.drive

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Merge
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.TurnLeft
import androidx.compose.material.icons.filled.TurnRight
import androidx.compose.material.icons.filled.TurnSharpLeft
import androidx.compose.material.icons.filled.TurnSharpRight
import androidx.compose.material.icons.filled.TurnSlightLeft
import androidx.compose.material.icons.filled.TurnSlightRight
import androidx.compose.material.icons.filled.UTurnLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapType
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.rememberCameraPositionState
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.services.MediaState
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexTheme
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

/**
 * WELBEBEX-themed map panel for the Drive Screen.
 * Layers: Map -> Traffic Alert -> Speed, Navigation & Address blocks -> Edit mode banner
 */
@Composable
fun DriveMapPanel(showMapBackground: Boolean = true) {
    val context = LocalContext.current
    // Preferences are fetched once and kept across recompositions; their offsets, opacity, font
    // scales and address visibility are read directly while composing.
    val prefs = remember { UserPreferences.getInstance(context) }
    val locationManager = remember { context.getSystemService(Context.LOCATION_SERVICE) as LocationManager }

    // Live Telemetry States
    var currentSpeed by remember { mutableFloatStateOf(0f) }
    var currentBearing by remember { mutableFloatStateOf(0f) }
    // The placeholder shows until the first successful geocode; a failed geocode or one with no
    // result never replaces it.
    var currentAddress by remember { mutableStateOf("SCANNING SECTOR...") }
    var lastLocation by remember { mutableStateOf<Location?>(null) }

    // Subscribe to Navigation Events
    val navInstruction by MediaState.navInstruction.collectAsState()
    val navDistance by MediaState.navDistance.collectAsState()
    val trafficAlert by MediaState.trafficAlert.collectAsState()

    // GPS Location Listener
    DisposableEffect(Unit) {
        val locationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // Location.speed is in metres per second and 3.6 converts it to km/h; for example,
                // 10 m/s becomes 36 km/h, which the speed block rounds for display.
                currentSpeed = location.speed * 3.6f
                currentBearing = location.bearing
                // The bearing is set before lastLocation, so when the camera effect restarts on
                // the new location it reads the bearing from the same fix.
                lastLocation = location
                // The result callback may run off the main thread, depending on which geocoder
                // path resolveAddress takes.
                resolveAddress(context, location) { currentAddress = it }
            }
            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }
        
        try {
            // Fixes are limited to at most one per 1000 ms and one per 2 m of movement, and they
            // are delivered on the main looper.
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                1000L, 2f, locationListener, Looper.getMainLooper()
            )
        } catch (e: Exception) {
            // requestLocationUpdates throws SecurityException when location permission has not
            // been granted; any such failure is shown in place of the address.
            currentAddress = "GPS OFFLINE"
        }

        onDispose {
            // Unregistering when the panel leaves composition stops GPS callbacks from writing
            // into state that is no longer shown.
            locationManager.removeUpdates(locationListener)
        }
    }

    val hasLocation = remember {
        // The permission is checked only once, on first composition, and is not rechecked on later
        // recompositions.
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }
    val isMapAvailable = remember {
        try {
            // The map layer is composed only when Google Play services reports SUCCESS; any
            // exception from the check counts as unavailable.
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        } catch (_: Exception) {
            false
        }
    }

    val cameraPositionState = rememberCameraPositionState {
        // The camera starts at 0,0 at zoom 15 and keeps that position until the first fix moves
        // it.
        position = CameraPosition.fromLatLngZoom(LatLng(0.0, 0.0), 15f)
    }

    // Sync Camera with Real Location & Heading
    LaunchedEffect(lastLocation) {
        // The effect is keyed on the Location object, so every new fix restarts it and snaps the
        // camera to the fix with zoom 17 and a 45° tilt.
        lastLocation?.let { loc ->
            cameraPositionState.position = CameraPosition.builder()
                .target(LatLng(loc.latitude, loc.longitude))
                .zoom(17f)
                .bearing(currentBearing)
                .tilt(45f)
                .build()
        }
    }

    // ── Düzenleme modu ──
    var editMode by remember { mutableStateOf(false) }

    // Ekranın px cinsinden boyutu
    var containerW by remember { mutableFloatStateOf(1f) }
    var containerH by remember { mutableFloatStateOf(1f) }

    // px cinsinden pozisyon offset'leri (anlık)
    var speedPx by remember { mutableStateOf(Offset.Zero) }
    var navPx by remember { mutableStateOf(Offset.Zero) }
    var addressPx by remember { mutableStateOf(Offset.Zero) }

    // Kayıtlı yüzde değerlerinden px hesapla (ekran boyutu belirlenince)
    LaunchedEffect(containerW, containerH) {
        // Both sizes start at 1f and are only set by onGloballyPositioned, so this guard waits for
        // the first real measurement before converting the stored fractions.
        if (containerW > 1f && containerH > 1f) {
            // Stored fractions become pixels here; for example, a saved X of 0.1 on a 1080 px wide
            // container places the block at 108 px.
            speedPx   = Offset(prefs.driveSpeedOffsetX   * containerW, prefs.driveSpeedOffsetY   * containerH)
            navPx     = Offset(prefs.driveNavOffsetX     * containerW, prefs.driveNavOffsetY     * containerH)
            addressPx = Offset(prefs.driveAddressOffsetX * containerW, prefs.driveAddressOffsetY * containerH)
        }
    }

    // Tema renklerini Composable context'te al
    val primary   = WelbebexTheme.colors.primary
    val secondary = WelbebexTheme.colors.secondary
    val tertiary  = WelbebexTheme.colors.tertiary

    // Map properties with WELBEBEX style
    val mapProperties = remember(primary, secondary, tertiary) {
        // Keyed on the three theme colors, so the style JSON is rebuilt only when the theme
        // changes, not on every recomposition.
        MapProperties(
            isMyLocationEnabled = hasLocation,
            mapType = MapType.NORMAL,
            mapStyleOptions = MapStyleOptions(buildWelbebexMapStyle(primary, secondary, tertiary))
        )
    }

    // The border fades between transparent and 70% primary. DraggableBlock also uses this color
    // for the edit labels, so the labels fade with the border.
    val editBorderColor by animateColorAsState(
        if (editMode) primary.copy(alpha = 0.7f) else Color.Transparent,
        label = "editBorder"
    )

    // Both the instruction and the distance must be non-blank; if either is missing, the speed
    // block shows speed instead of a turn icon.
    val isNavActive = !navInstruction.isNullOrBlank() && !navDistance.isNullOrBlank()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { coords ->
                containerW = coords.size.width.toFloat()
                // Runs after each layout, so a resize restarts the effect above and recomputes
                // every block's pixel offset from its saved fractions.
                containerH = coords.size.height.toFloat()
            }
            .pointerInput(editMode) {
                // Uzun basma (long press) → düzenleme modunu aç/kapat
                detectTapGestures(
                    onLongPress = { editMode = !editMode }
                )
            },
        contentAlignment = Alignment.TopStart
    ) {
        // --- 1. BOTTOM LAYER: Google Maps ---
        if (showMapBackground && hasLocation && isMapAvailable) {
            // All map gestures are turned off, so the view moves only through the camera updates
            // driven by GPS. The map's own long-click flips the same editMode flag as the panel's
            // long press.
            GoogleMap(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(prefs.driveMapOpacity),
                cameraPositionState = cameraPositionState,
                properties = mapProperties,
                uiSettings = MapUiSettings(
                    compassEnabled = false,
                    myLocationButtonEnabled = false,
                    scrollGesturesEnabled = false,
                    zoomControlsEnabled = false,
                    zoomGesturesEnabled = false
                ),
                // Haritada uzun basma da düzenleme modunu aç/kapatır
                onMapLongClick = { editMode = !editMode }
            )
        }

        // --- 2. TRAFFIC ALERT (Top Alert) ---
        if (trafficAlert != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp)
                    .align(Alignment.TopCenter)
                    .background(WelbebexColors.red.copy(alpha = 0.85f), RoundedCornerShape(8.dp))
                    .padding(12.dp),
                contentAlignment = Alignment.Center
            ) {
                // trafficAlert is a delegated property, so Kotlin cannot smart-cast it after the
                // null check and the elvis is still needed.
                Text(
                    text = trafficAlert ?: "",
                    color = WelbebexColors.black,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center
                )
            }
        }

        // ── SPEED BLOCK ──
        DraggableBlock(
            offsetPx = speedPx,
            editMode = editMode,
            borderColor = editBorderColor,
            labelText = if (editMode) "HIZ" else null,
            onDrag = { delta ->
                speedPx = clampOffset(speedPx + delta, containerW, containerH)
            },
            onDragEnd = {
                prefs.saveDriveSpeedOffset(speedPx.x / containerW, speedPx.y / containerH)
            }
        ) {
            // Navigasyon varken dönüş ikonu, yoksa hız göstergesi
            Crossfade(
                targetState = isNavActive,
                label = "navTrans"
            ) { hasNav ->
                if (hasNav) {
                    // The icon is chosen by keyword matching on the instruction text; see
                    // turnIconFor.
                    Icon(
                        imageVector = turnIconFor(navInstruction),
                        contentDescription = "Turn Icon",
                        tint = primary,
                        modifier = Modifier.size(64.dp)
                    )
                } else {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Row(verticalAlignment = Alignment.Bottom) {
                            Text(
                                text = currentSpeed.roundToInt().toString(),
                                color = primary,
                                fontSize = 72.sp,
                                fontWeight = FontWeight.Black
                            )
                            Text(
                                text = " KM/H",
                                color = secondary,
                                fontSize = 20.sp,
                                modifier = Modifier.padding(bottom = 4.dp)
                            )
                        }
                        Text(
                            text = "CRUISE STATUS: ACTIVE",
                            color = secondary.copy(alpha = 0.6f),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }

        // ── NAV INSTRUCTION BLOCK ──
        // Hem aktif navigasyonda hem de düzenleme modunda göster
        if (isNavActive || editMode) {
            // In edit mode the block renders sample text, so it has a visible size to drag even
            // when no navigation is running.
            DraggableBlock(
                offsetPx = navPx,
                editMode = editMode,
                borderColor = editBorderColor,
                labelText = if (editMode) "NAV" else null,
                onDrag = { delta ->
                    navPx = clampOffset(navPx + delta, containerW, containerH)
                },
                onDragEnd = {
                    prefs.saveDriveNavOffset(navPx.x / containerW, navPx.y / containerH)
                }
            ) {
                // Sizes scale with preference factors; for example, a navDistanceFontScale of 1.5
                // gives a distance of 72 × 1.5 = 108 sp.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Mesafe — ayarlardan büyütülebilir
                    Text(
                        text = if (editMode) "350 M" else navDistance ?: "",
                        color = WelbebexColors.gold,
                        fontSize = (72 * prefs.navDistanceFontScale).sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Talimat — ayarlardan büyütülebilir
                    Text(
                        text = if (editMode) "SA\u011eA D\u00d6N" else navInstruction ?: "",
                        color = WelbebexColors.cream,
                        fontSize = (28 * prefs.navInstructionFontScale).sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = 12.dp),
                        lineHeight = (32 * prefs.navInstructionFontScale).sp,
                        maxLines = 2
                    )
                }
            }
        }

        // ── ADDRESS BLOCK ──
        // Adres görünürse ya da düzenleme modundaysa göster
        if (prefs.driveAddressVisible || editMode) {
            // When driveAddressVisible is false, the block appears only in edit mode, and only so
            // that it can be repositioned.
            DraggableBlock(
                offsetPx = addressPx,
                editMode = editMode,
                borderColor = editBorderColor,
                labelText = if (editMode) "ADRES" else null,
                onDrag = { delta ->
                    addressPx = clampOffset(addressPx + delta, containerW, containerH)
                },
                onDragEnd = {
                    prefs.saveDriveAddressOffset(addressPx.x / containerW, addressPx.y / containerH)
                }
            ) {
                Text(
                    text = if (editMode) "LALE SOKAK" else currentAddress,
                    color = WelbebexColors.cream,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(horizontal = 8.dp),
                    maxLines = 2
                )
            }
        }

        // ── Düzenleme modu gösterge çubuğu ──
        if (editMode) {
            // The banner is drawn last, so it sits above the other overlays at the top center.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 8.dp)
                    .background(primary.copy(alpha = 0.85f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    "DÜZENLEME MODU  —  ÇIKMAK İÇİN UZUN BAS",
                    color = WelbebexColors.black,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

// ── Sürüklenebilir blok wrapper ──
@Composable
private fun DraggableBlock(
    offsetPx: Offset,
    editMode: Boolean,
    borderColor: Color,
    labelText: String?,
    onDrag: (Offset) -> Unit,
    onDragEnd: () -> Unit,
    content: @Composable () -> Unit
) {
    // The offset lambda reads offsetPx at layout time, so dragging moves the block without
    // recomposing its content; pixels are rounded to whole ints.
    Box(
        modifier = Modifier
            .offset { IntOffset(offsetPx.x.roundToInt(), offsetPx.y.roundToInt()) }
            .then(
                if (editMode) Modifier
                    .border(1.5.dp, borderColor, RoundedCornerShape(8.dp))
                    .background(Color.Black.copy(alpha = 0.35f), RoundedCornerShape(8.dp))
                    .padding(8.dp)
                else Modifier
            )
            .pointerInput(editMode) {
                // pointerInput is keyed on editMode, so the detector restarts when the mode flips;
                // outside edit mode nothing is installed and touches pass through to the panel.
                if (editMode) {
                    // Drag deltas go to the caller, which adds them to its own offset and clamps
                    // the result. onDragEnd is where the caller saves the final position as
                    // fractions, e.g. 540 px / 1080 px saves 0.5.
                    detectDragGestures(
                        onDragEnd = { onDragEnd() },
                        onDrag = { change, dragAmount ->
                            change.consume()
                            onDrag(Offset(dragAmount.x, dragAmount.y))
                        }
                    )
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // The content is composed first, so the label is drawn on top of it, 14 dp above the
        // block's top edge.
        content()
        // Etiket (yalnızca düzenleme modunda)
        if (labelText != null) {
            Text(
                text = labelText,
                color = borderColor,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(x = 2.dp, y = (-14).dp)
            )
        }
    }
}

/** Offset'i ekran sınırları içinde tutar. */
private fun clampOffset(offset: Offset, w: Float, h: Float): Offset {
    // The upper bound is 85% of the container so part of the block stays on screen; with w = 1000
    // and h = 800, an offset of (-20, 900) becomes (0, 680).
    val x = offset.x.coerceIn(0f, w * 0.85f)
    val y = offset.y.coerceIn(0f, h * 0.85f)
    return Offset(x, y)
}

/**
 * Returns the generic navigation icon for a null instruction and for any text that matches no
 * keyword.
 */
private fun turnIconFor(instruction: String?): ImageVector {
    // Text is lowercased with Locale.ROOT, so the matching does not depend on the device locale.
    val instr = instruction?.lowercase(Locale.ROOT) ?: return WelbebexIcons.navigation
    
    // The branches are tested in order and the first match wins, so the sharp and slight keywords
    // are checked before the plain turn keywords. For example, "Turn right onto Main" matches no
    // left keyword and no sharp or slight right keyword, so it reaches "turn right" and returns
    // TurnRight.
    return when {
        // Sol dönüşler
        instr.contains("keskin sol") || instr.contains("sharp left") || instr.contains("hard left") -> Icons.Default.TurnSharpLeft
        instr.contains("hafif sol") || instr.contains("slight left") || instr.contains("keep left") || instr.contains("bear left") || 
        instr.contains("soldan devam") || instr.contains("sol tarafta kalın") || instr.contains("sol şeritten") -> Icons.Default.TurnSlightLeft
        // The bare "sol" substring catches any remaining instruction that contains it, before any
        // right-turn check is made.
        instr.contains("sola") || instr.contains("turn left") || instr.contains("sol") -> Icons.Default.TurnLeft

        // Sağ dönüşler
        instr.contains("keskin sağ") || instr.contains("sharp right") || instr.contains("hard right") -> Icons.Default.TurnSharpRight
        instr.contains("hafif sağ") || instr.contains("slight right") || instr.contains("keep right") || instr.contains("bear right") || 
        instr.contains("sağdan devam") || instr.contains("sağ tarafta kalın") || instr.contains("sağ şeritten") -> Icons.Default.TurnSlightRight
        instr.contains("sağa") || instr.contains("turn right") || instr.contains("sağ") -> Icons.Default.TurnRight

        // U dönüşü
        instr.contains("u dönüşü") || instr.contains("u-turn") || instr.contains("uturn") || instr.contains("geri dön") -> Icons.Default.UTurnLeft
        
        // Kavşak & Dönel
        instr.contains("dönel kavşak") || instr.contains("roundabout") || instr.contains("kavşaktan") || instr.contains("daireden") -> Icons.Default.Sync
        // Merges and ramps share one icon.
        instr.contains("katılım") || instr.contains("merge") || instr.contains("bağlanın") || instr.contains("ramp") -> Icons.Default.Merge
        
        // Hedef
        instr.contains("varış") || instr.contains("arrive") || instr.contains("destination") || 
        instr.contains("hedefe") || instr.contains("ulaştı") || instr.contains("burada") -> Icons.Default.Place
        
        // Düz Devam
        instr.contains("düz") || instr.contains("straight") || instr.contains("ilerleyin") || instr.contains("devam edin") || instr.contains("boyunca") -> WelbebexIcons.navigation
        
        else -> WelbebexIcons.navigation
    }
}

/**
 * Each channel in 0..1 is scaled to 0..255 and truncated toward zero; for example, 0.5 gives 127,
 * written as 7F. Alpha is dropped.
 */
private fun colorToHex(color: Color): String {
    val r = (color.red * 255).toInt()
    val g = (color.green * 255).toInt()
    val b = (color.blue * 255).toInt()
    return String.format("#%02X%02X%02X", r, g, b)
}

/**
 * Builds a JSON style array for MapStyleOptions. Only highways, arterials, locals, label fills and
 * water labels take theme colors; every other color is a fixed hex literal.
 */
private fun buildWelbebexMapStyle(primary: Color, secondary: Color, tertiary: Color): String {
    val pHex = colorToHex(primary)
    val sHex = colorToHex(secondary)
    val tHex = colorToHex(tertiary) // Etiket yazısı rengi için
    
    // Dim variants scale each channel: primary by 0.4, secondary by 0.3. A primary of (1.0, 0.5,
    // 0.0) becomes (0.4, 0.2, 0.0), which is #663300.
    val pDimHex = colorToHex(Color(primary.red * 0.4f, primary.green * 0.4f, primary.blue * 0.4f))
    val sDimHex = colorToHex(Color(secondary.red * 0.3f, secondary.green * 0.3f, secondary.blue * 0.3f))

    return """
    [
      {"featureType":"all","elementType":"geometry","stylers":[{"color":"#080808"}]},
      {"featureType":"all","elementType":"labels.text.stroke","stylers":[{"color":"#080808"},{"lightness":-80}]},
      {"featureType":"all","elementType":"labels.text.fill","stylers":[{"color":"$tHex"}]},
      {"featureType":"all","elementType":"labels.icon","stylers":[{"visibility":"off"}]},
      {"featureType":"administrative","elementType":"geometry","stylers":[{"visibility":"off"}]},
      {"featureType":"landscape","elementType":"geometry","stylers":[{"color":"#0d0d0d"}]},
      {"featureType":"poi","elementType":"all","stylers":[{"visibility":"off"}]},
      {"featureType":"road","elementType":"geometry.stroke","stylers":[{"color":"#111111"}]},
      {"featureType":"road.highway","elementType":"geometry.fill","stylers":[{"color":"$pHex"}]},
      {"featureType":"road.highway","elementType":"geometry.stroke","stylers":[{"color":"$sHex"}]},
      {"featureType":"road.highway","elementType":"labels.text.fill","stylers":[{"color":"#ffffff"}]},
      {"featureType":"road.arterial","elementType":"geometry.fill","stylers":[{"color":"$pDimHex"}]},
      {"featureType":"road.arterial","elementType":"labels.text.fill","stylers":[{"color":"$tHex"}]},
      {"featureType":"road.local","elementType":"geometry.fill","stylers":[{"color":"$sDimHex"}]},
      {"featureType":"road.local","elementType":"labels","stylers":[{"visibility":"off"}]},
      {"featureType":"transit","elementType":"all","stylers":[{"visibility":"off"}]},
      {"featureType":"water","elementType":"geometry.fill","stylers":[{"color":"#0a1a2e"}]},
      {"featureType":"water","elementType":"labels.text.fill","stylers":[{"color":"$sHex"}]}
    ]
    """.trimIndent()
}

private fun resolveAddress(context: Context, location: Location, onResult: (String) -> Unit) {
    // Without a Geocoder backend it returns without calling onResult, so the address stays as it
    // was.
    if (!Geocoder.isPresent()) return
    val geocoder = Geocoder(context, Locale.getDefault())
    try {
        // From TIRAMISU on, the asynchronous overload is used; earlier versions make the blocking
        // call on a thread of their own, off the main looper that delivers the fixes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(location.latitude, location.longitude, 1) { addresses ->
                if (addresses.isNotEmpty()) {
                    val addr = addresses[0]
                    // Falls back from thoroughfare to subLocality to locality, and then to a fixed
                    // label; an empty result list sends nothing.
                    val street = addr.thoroughfare ?: addr.subLocality ?: addr.locality ?: "UNKNOWN SECTOR"
                    onResult(street)
                }
            }
        } else Thread {
            // The inner try is needed because an exception thrown on the new thread would not
            // reach the outer catch.
            try {
                @Suppress("DEPRECATION")
                val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                if (!addresses.isNullOrEmpty()) {
                    val addr = addresses[0]
                    val street = addr.thoroughfare ?: addr.subLocality ?: addr.locality ?: "UNKNOWN SECTOR"
                    onResult(street)
                }
            } catch (_: Exception) {}
        }.start()
    } catch (_: Exception) {}
}
