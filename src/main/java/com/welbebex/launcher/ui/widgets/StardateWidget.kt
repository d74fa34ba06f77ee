package com.welbebex.launcher.ui.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexTypography
import kotlinx.coroutines.delay
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Star Trek stardate display widget
 * Updates in real-time with the current stardate and earth time
 */
@Composable
fun StardateWidget(
    modifier: Modifier = Modifier
) {
    var currentDate by remember { mutableStateOf(Date()) }
    
    // Keyed on Unit, so one ticking loop runs for as long as the widget is composed; each
    // one-second write to currentDate triggers recomposition, and the coroutine is cancelled when
    // the widget leaves composition.
    LaunchedEffect(Unit) {
        while (true) {
            currentDate = Date()
            delay(1000L)
        }
    }
    
    // A fresh Calendar is built in the default time zone on every recomposition, so both readouts
    // follow the device's local clock.
    val calendar = Calendar.getInstance()
    calendar.time = currentDate
    
    val year = calendar.get(Calendar.YEAR)
    val dayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
    val hour = calendar.get(Calendar.HOUR_OF_DAY)
    val minute = calendar.get(Calendar.MINUTE)
    val second = calendar.get(Calendar.SECOND)
    
    // Format: YYDDD.T (year offset, day of year, tenth of the day)
    val stardate = calculateStardate(year, dayOfYear, hour, minute)
    
    val colors = WelbebexTheme.colors
    
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(WelbebexColors.darkGray.copy(alpha = 0.5f))
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Stardate
        Column {
            Text(
                text = "STARDATE",
                color = WelbebexColors.gray,
                style = WelbebexTypography.labelSmall
            )
            Text(
                text = stardate,
                color = colors.primary,
                style = WelbebexTypography.displayMedium
            )
        }
        
        // Earth time
        Column(
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = "EARTH TIME",
                color = WelbebexColors.gray,
                style = WelbebexTypography.labelSmall
            )
            // Locale.US keeps the digits ASCII whatever the device locale; %02d pads, so 9:05:03
            // shows as 09:05:03.
            Text(
                text = String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second),
                color = colors.secondary,
                style = WelbebexTypography.titleLarge
            )
        }
    }
}

/**
 * Calculate stardate based on Star Trek conventions
 * 
 * Year offset is taken from 2323 for years from 2323 on, otherwise from 1900.
 */
private fun calculateStardate(year: Int, dayOfYear: Int, hour: Int, minute: Int): String {
    // Years from 2323 on count from 2323 and earlier ones from 1900, so 2024 gives 124, trimmed to
    // 24 below; the % 100 keeps the field at two digits.
    val baseYear = if (year >= 2323) {
        year - 2323  // Offset from TNG reference
    } else {
        year - 1900  // TOS reference
    }
    
    // Tenths of the day elapsed (144 minutes each)
    val dayFraction = ((hour * 60 + minute) / 144.0).toInt()
    
    // Format: YYddd.d (2-digit year offset + 3-digit day + tenth of day)
    return String.format(
        Locale.US,
        "%02d%03d.%d",
        baseYear % 100,  // Last 2 digits of year offset
        dayOfYear,       // Day of current year
        dayFraction      // Fractional part
    )
}
