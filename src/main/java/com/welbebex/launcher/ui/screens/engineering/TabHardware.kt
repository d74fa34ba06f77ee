/*
 * Draws a tab of three stacked TacticalContainer panels: device toggles, a four-way haptic
 * strength picker, and home layout controls. The function keeps no state of its own. Toggle flags
 * and click handlers come from the caller, and taps go back through those lambdas. The one
 * exception is the haptic picker, which writes straight to UserPreferences and reads
 * prefs.hapticStrength again to decide which option is highlighted.
 */
package com.welbebex.launcher.ui.screens.engineering

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTypography

/**
 * The wifi, bt and flash flags are only displayed here. After the matching callback runs, the
 * caller must pass updated values for a button to change state.
 */
@Composable
fun TabHardware(
    prefs: UserPreferences,
    wifi: Boolean, onWifi: () -> Unit,
    bt: Boolean, onBt: () -> Unit,
    flash: Boolean, onFlash: () -> Unit,
    onSys: () -> Unit,
    paymentPackage: String,
    onPaymentClick: () -> Unit,
    onEditLayout: () -> Unit,
    onResetLayout: () -> Unit,
    onLoadPreset: (List<CardConfig>) -> Unit,
    currentLayout: List<CardConfig>,
    onGoToAbout: (() -> Unit)? = null
) {

    Column(
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start
    ) {

        TacticalContainer {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "HARDWARE PROTOCOLS",
                    color = WelbebexColors.blue,
                    fontWeight = FontWeight.Black,
                    style = WelbebexTypography.labelSmall
                )
                // Each toggle passes its caller-supplied flag as the third argument, and darkGray
                // in the last color slot, so its look follows the current device state.
                EngineeringButton(WelbebexStrings.wifi, WelbebexIcons.network, wifi, onWifi, WelbebexColors.blue, WelbebexColors.darkGray)
                EngineeringButton(WelbebexStrings.bluetooth, WelbebexIcons.bluetooth, bt, onBt, WelbebexColors.tangerine, WelbebexColors.darkGray)
                EngineeringButton(WelbebexStrings.flashlight, WelbebexIcons.flashlight, flash, onFlash, WelbebexColors.gold, WelbebexColors.darkGray)
                // NATIVE SETTINGS always passes true and the same color in both color slots, so
                // unlike the three toggles above, its appearance never depends on device state.
                EngineeringButton("NATIVE SETTINGS", WelbebexIcons.settings, true, onSys, WelbebexColors.vibrantCyan, WelbebexColors.vibrantCyan)
            }
        }

        TacticalContainer {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "NEURAL FEEDBACK (HAPTIC)",
                    color = WelbebexColors.tangerine,
                    fontWeight = FontWeight.Black,
                    style = WelbebexTypography.labelSmall
                )
                
                // These labels double as the stored values. The highlight uses exact string
                // equality with prefs.hapticStrength, so a stored value that matches none of them,
                // such as "light", leaves every box unselected.
                val levels = listOf("OFF", "LIGHT", "MEDIUM", "STRONG")
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    levels.forEach { level ->
                        val isSelected = prefs.hapticStrength == level
                        // weight(1f) gives each of the four boxes an equal share of the row width
                        // left after the three 8dp gaps.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(40.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(
                                    if (isSelected) WelbebexColors.orange
                                    else WelbebexColors.surfaceBright
                                )
                                .clickable { 
                                    // Stores the same label string the equality check above
                                    // compares against. The choice is highlighted once this
                                    // composable reads the updated preference.
                                    prefs.updateHapticStrength(level)
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // Selected text is black and bold on orange. Unselected text is white
                            // at 60% alpha on surfaceBright.
                            Text(
                                text = level,
                                color = if (isSelected) Color.Black else Color.White.copy(alpha = 0.6f),
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                style = WelbebexTypography.labelSmall
                            )
                        }
                    }
                }
            }
        }

        TacticalContainer {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "HOME MANAGEMENT",
                    color = WelbebexColors.blue,
                    fontWeight = FontWeight.Black,
                    style = WelbebexTypography.labelSmall
                )
                // Edit and reset always pass true, so they always render in their own color
                // regardless of any state.
                EngineeringButton(WelbebexStrings.editLayout, WelbebexIcons.appsGrid, true, onEditLayout, WelbebexColors.blue, WelbebexColors.blue)
                // Show only the last segment of the package name
                val displayPackage = paymentPackage.split(".").last().uppercase()
                // For a package such as "com.example.pay", split gives [com, example, pay], last()
                // yields "pay", and the label ends in ": PAY". A name without dots is uppercased
                // whole, and an empty string leaves the label ending in ": ".
                EngineeringButton(WelbebexStrings.paymentApp + ": $displayPackage", WelbebexIcons.creditCard, true, onPaymentClick, WelbebexColors.tangerine, WelbebexColors.tangerine)
                // Reset uses red in both color slots, setting it apart from the blue edit and
                // tangerine payment buttons. Any confirmation before resetting is left to
                // onResetLayout.
                EngineeringButton(WelbebexStrings.resetLayout, WelbebexIcons.settings, true, onResetLayout, WelbebexColors.red, WelbebexColors.red)
            }
        }

    }
}
