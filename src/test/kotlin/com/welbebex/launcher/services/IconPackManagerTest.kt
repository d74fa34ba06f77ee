/*
 * Checks that when an icon pack names a drawable that cannot be found, IconPackManager.getIcon
 * returns each app's own icon. Two packages get solid-colour 4×4 icons, the pack package is not
 * installed, and one pixel of each returned icon, converted with drawableToBitmap, must have that
 * app's colour.
 */
package com.welbebex.launcher.services

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IconPackManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test fun anOverrideMissingFromItsPackFallsBackToEachAppsOwnIcon() {
        val packages = shadowOf(context.packageManager)
        val colours = mapOf("com.example.red" to Color.RED, "com.example.blue" to Color.BLUE)
        colours.forEach { (pkg, colour) ->
            packages.setApplicationIcon(pkg, BitmapDrawable(context.resources,
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }))
        }
        // Each app is asked for with the same pack and drawable name, so only its own icon can
        // give it a different colour.
        colours.forEach { (pkg, colour) ->
            val icon = IconPackManager.getIcon(context, pkg, "com.example.nopack", "ic_missing")
            assertEquals(colour, IconPackManager.drawableToBitmap(icon).getPixel(1, 1))
        }
    }
}
