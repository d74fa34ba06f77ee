package com.welbebex.launcher.util

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator

/** One short pulse at the user's haptic strength (OFF, LIGHT, MEDIUM, STRONG); OFF gives none. */
fun performHaptic(context: Context, strength: String) {
    // Amplitude is on VibrationEffect's 1–255 scale. Any other string, OFF included, returns
    // without vibrating.
    val amplitude = when (strength) {
        "LIGHT" -> 60
        "MEDIUM" -> 140
        "STRONG" -> 255
        else -> return
    }
    context.getSystemService(Vibrator::class.java)?.vibrate(VibrationEffect.createOneShot(20, amplitude))
}
