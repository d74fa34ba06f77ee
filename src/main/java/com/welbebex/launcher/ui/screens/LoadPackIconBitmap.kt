/*
 * Looks up the card's icon from its configured icon pack, converts the drawable to a bitmap and
 * stores it in packIconBitmap.
 */
package com.welbebex.launcher.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.services.IconPackManager

suspend fun loadPackIconBitmap(
    context: Context,
    config: CardConfig,
    packIconBitmap: MutableState<ImageBitmap?>
) {
    // A failed icon pack lookup leaves the card without a pack icon
    packIconBitmap.value = try {
        val drawable = IconPackManager.getIcon(
            context,
            config.intentPackage ?: "",
            config.iconPackPackage,
            config.iconPackDrawableName
        )
        // The state is assigned once, after both steps, so it holds either the new bitmap or null,
        // never a stale one.
        IconPackManager.drawableToBitmap(drawable).asImageBitmap()
    } catch (e: Exception) {
        null
    }
}
