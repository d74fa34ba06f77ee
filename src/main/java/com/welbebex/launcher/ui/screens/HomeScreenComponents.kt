/*
 * Draws the home screen's top bar. User-set title and subtitle text sits on the left. On the right
 * is a date line that refreshes itself, with an optional weather line under it. Tapping the date
 * tries to open a calendar app, and dragging down on it tries to open the alarms screen, falling
 * back through a fixed list of clock packages. Every launch failure is caught and dropped, so a
 * missing app leaves the screen unchanged.
 */
package com.welbebex.launcher.ui.screens

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexTypography
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * When weather is null, the right column shows only the date.
 */
@Composable
fun WelbebexHeader(weather: WeatherInfo?, onSettingsClick: () -> Unit) {
    val context = LocalContext.current
    // The preferences object is fetched once and kept across recompositions; its title and
    // subtitle are read again whenever the header recomposes.
    val prefs = remember { UserPreferences.getInstance(context) }
    val sdfDate = SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.getDefault())
    // The first value is formatted at once, so the date appears before the refresh loop's first
    // delay ends.
    var currentDate by remember { mutableStateOf(sdfDate.format(Date())) }
    
    // Keyed on Unit, this loop starts once when the header enters composition and is cancelled
    // when it leaves. With the 60000 ms delay, a new day shows up at most about one minute late.
    LaunchedEffect(Unit) {
        while (true) {
            currentDate = sdfDate.format(Date())
            delay(60000)
        }
    }
    
    // Opens the alarms screen, falling back to known clock apps
    val openClock = {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the context is not an
            // Activity.
            val intent = Intent("android.intent.action.SHOW_ALARMS").apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // Reached when startActivity throws, for example when no installed app handles the
            // alarms action.
            val clockApps = listOf(
                "com.sec.android.app.clockpackage",
                "com.google.android.deskclock",
                "com.android.deskclock"
            )
            // Each listed package is tried in turn until one starts; a package that is not installed
            // yields a null launch intent and is passed over.
            for (pkg in clockApps) {
                // Any exception from one package is swallowed here, so the loop moves on to the
                // next entry instead of stopping.
                try {
                    val intent = context.packageManager.getLaunchIntentForPackage(pkg)?.apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    // The break stops at the first package that launches, so at most one clock app
                    // opens.
                    if (intent != null) { context.startActivity(intent); break }
                } catch (e: Exception) {}
            }
        }
    }
    
    // The title column takes all width left over after the date and weather column, which is only
    // as wide as its content; the fixed 90 dp height leaves both stacks top-aligned.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(90.dp)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Left Side: Title / Subtitle
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Locale.ROOT keeps the uppercasing the same on every device language.
            Text(
                text = prefs.headerTitle.uppercase(Locale.ROOT),
                color = WelbebexTheme.colors.primary,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp,
                style = WelbebexTypography.titleLarge
            )
            Text(
                text = prefs.headerSubtitle.uppercase(Locale.ROOT),
                color = WelbebexTheme.colors.secondary,
                fontWeight = FontWeight.Medium,
                style = WelbebexTypography.labelSmall
            )
        }
        
        // Right Side: Date / Weather stack
        Column(
            horizontalAlignment = Alignment.End
        ) {
            // Top right: Date (swipe down opens the clock, tap opens the calendar)
            var dragAmountY by remember { mutableStateOf(0f) }
            Text(
                text = currentDate.uppercase(Locale.ROOT),
                color = WelbebexTheme.colors.secondary,
                style = WelbebexTypography.labelSmall,
                modifier = Modifier
                    .pointerInput(Unit) { 
                        // Vertical movement is summed over one drag, and Compose counts downward
                        // as positive y. For example, moves of 20, 20 and 15 px total 55 and open
                        // the clock when the drag ends, while an upward drag goes negative and
                        // never does. The total is reset on end and on cancel, so every drag
                        // starts from zero.
                        detectDragGestures(
                            onDragEnd = {
                                if (dragAmountY > 50f) openClock()
                                dragAmountY = 0f
                            },
                            onDragCancel = { dragAmountY = 0f },
                            onDrag = { change, dragAmount -> 
                                change.consume()
                                dragAmountY += dragAmount.y
                            }
                        ) 
                    }
                    .clickable {
                        try {
                            // Asks for any app in the calendar category. If none exists, the
                            // exception is ignored and the tap does nothing.
                            val intent = Intent(Intent.ACTION_MAIN).apply {
                                addCategory(Intent.CATEGORY_APP_CALENDAR)
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            // Ignore if not available
                        }
                    }
            )
            
            Spacer(Modifier.height(12.dp))
            
            // Bottom right: Weather
            if (weather != null) {
                // A null weather leaves this corner empty, with only the spacer under the date.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The temperature is printed as given with a °C suffix; no unit conversion
                    // happens here.
                    Text(
                        text = "${weather.temp}°C",
                        color = WelbebexTheme.colors.primary,
                        fontWeight = FontWeight.Bold,
                        style = WelbebexTypography.labelSmall
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = weather.condition.uppercase(Locale.ROOT),
                        color = WelbebexTheme.colors.primary.copy(alpha = 0.7f),
                        style = WelbebexTypography.labelSmall
                    )
                }
            }
        }
    }
}
