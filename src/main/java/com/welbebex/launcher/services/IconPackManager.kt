package com.welbebex.launcher.services

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.LruCache
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette
import org.xmlpull.v1.XmlPullParser

/**
 * Global icon pack manager — singleton.
 * Loads installed icon packs (ADW/Nova-style themes with an appfilter.xml)
 * and provides icon lookup + dominant color extraction.
 */
object IconPackManager {

    private val _currentPack = mutableStateOf("")
    val currentPack: State<String> = _currentPack

    private var packResources: Resources? = null
    private var componentMap: Map<String, String> = emptyMap()  // component -> drawable name
    private val iconCache = LruCache<String, Bitmap>(300)
    private val colorCache = mutableMapOf<String, Int>()

    /** Load an icon pack by package name. Does nothing if that pack is already current. */
    fun init(context: Context, packPkg: String) {
        // Re-initialising with the current pack is a no-op, so the caches survive. Switching packs
        // clears them, because cached bitmaps are keyed by the old pack name.
        if (packPkg == _currentPack.value) return
        _currentPack.value = packPkg
        iconCache.evictAll()
        colorCache.clear()
        componentMap = emptyMap()
        packResources = null

        // A blank name means no pack. The state is already reset, so lookups fall through to each
        // app's own icon.
        if (packPkg.isBlank()) return

        try {
            val res = context.packageManager.getResourcesForApplication(packPkg)
            packResources = res
            componentMap = parseAppFilter(res, packPkg)
        } catch (e: Exception) {
            Log.w("IconPackManager", "Pack yüklenemedi: $packPkg", e)
        }
    }

    /**
     * Get the icon for a package.
     * If override args provided, use those specific overrides instead of global pack.
     */
    fun getIcon(
        context: Context,
        packageName: String,
        overridePack: String? = null,
        overrideDrawable: String? = null
    ): Drawable {
        // Override entries are keyed by pack, drawable and app, because an override that is
        // missing from its pack falls back to each app's own icon. The global key changes with the
        // pack, for example "pack.x:com.foo".
        val cacheKey = if (!overridePack.isNullOrBlank()) {
            "$overridePack:$overrideDrawable:$packageName"
        } else {
            "${_currentPack.value}:$packageName"
        }
        iconCache.get(cacheKey)?.let {
            // A cache hit returns a new BitmapDrawable over the shared bitmap, not the originally
            // resolved drawable type.
            return BitmapDrawable(context.resources, it)
        }

        val drawable = resolveIcon(context, packageName, overridePack, overrideDrawable)

        // Cache the bitmap version
        val bitmap = drawableToBitmap(drawable)
        // The fallback icon is cached too, so a later change to the app's own icon is not seen
        // until the pack is switched.
        iconCache.put(cacheKey, bitmap)

        return drawable
    }

    /**
     * Extract the dominant/vibrant color from an app's icon.
     * Returns null if extraction fails or the color is too desaturated.
     */
    fun getDominantColor(context: Context, packageName: String): Int? {
        if (packageName.isBlank()) return null
        // Only accepted colours are cached. Gray or failed results are recomputed on every call.
        colorCache[packageName]?.let { return it }

        return try {
            val icon = getIcon(context, packageName)
            val bmp = drawableToBitmap(icon)
            val palette = Palette.from(bmp).generate()

            val swatch = palette.vibrantSwatch
                ?: palette.lightVibrantSwatch
                ?: palette.dominantSwatch

            if (swatch != null) {
                // Ensure color is not too dark or too white for visibility on dark background
                val hsl = FloatArray(3)
                ColorUtils.colorToHSL(swatch.rgb, hsl)
                // Colours with saturation below 0.25 are rejected outright rather than adjusted.
                if (hsl[1] < 0.25f) null // too gray, skip
                else {
                    // Lightness is clamped instead of rejected. For example, 0.9 becomes 0.70 and
                    // 0.1 becomes 0.35, while hue and saturation are kept.
                    hsl[2] = hsl[2].coerceIn(0.35f, 0.70f)
                    val adjusted = ColorUtils.HSLToColor(hsl)
                    colorCache[packageName] = adjusted
                    adjusted
                }
            } else null
        } catch (e: Exception) {
            null
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // INTERNAL
    // ═══════════════════════════════════════════════════════════════

    private fun resolveIcon(
        context: Context,
        packageName: String,
        overridePack: String?,
        overrideDrawable: String?
    ): Drawable {
        // 1. Per-app override pack
        if (!overridePack.isNullOrBlank() && !overrideDrawable.isNullOrBlank()) {
            // If the override drawable is not found, resolution continues to the global pack and
            // then to the app icon.
            val overrideDrawable = getDrawableByName(context, overridePack, overrideDrawable)
            if (overrideDrawable != null) return overrideDrawable
        }

        // 2. Global icon pack
        val globalPkg = _currentPack.value
        if (globalPkg.isNotBlank() && componentMap.isNotEmpty()) {
            try {
                val pm = context.packageManager
                val launchIntent = pm.getLaunchIntentForPackage(packageName)
                val activityName = launchIntent?.component?.className
                if (activityName != null) {
                    // This matches the "ComponentInfo{package/activity}" form used as the
                    // component attribute in appfilter items. Only the launch activity is looked
                    // up.
                    val key = "ComponentInfo{$packageName/$activityName}"
                    val drawableName = componentMap[key]
                    if (drawableName != null) {
                        // The component map is non-empty only after packResources was set in init,
                        // and both are reset together.
                        val res = packResources!!
                        val id = res.getIdentifier(drawableName, "drawable", globalPkg)
                        if (id != 0) {
                            return res.getDrawable(id, null)
                        }
                    }
                }
            } catch (_: Exception) {}
        }

        // 3. Fallback: app's own icon
        return try {
            context.packageManager.getApplicationIcon(packageName)
        } catch (_: Exception) {
            context.packageManager.defaultActivityIcon
        }
    }

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // An existing bitmap is returned as is, not copied, so callers must not modify it.
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return drawable.bitmap
        }
        // Square bitmap sized by the intrinsic width
        val size = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 108
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, size, size)
        drawable.draw(canvas)
        return bitmap
    }

    // ═══════════════════════════════════════════════════════════════
    // DISCOVERY
    // ═══════════════════════════════════════════════════════════════

    /** List all installed icon pack packages. */
    fun getInstalledPacks(context: Context): List<IconPackInfo> {
        val pm = context.packageManager
        val packages = mutableMapOf<String, IconPackInfo>()

        val intents = listOf(
            "org.adw.launcher.THEMES",
            "com.novalauncher.THEME",
            "com.teslacoilsw.launcher.THEME",
            "com.anddoes.launcher.THEME",
            "com.gau.go.launcherex.theme",
            "com.dlto.atom.launcher.THEME"
        )

        intents.forEach { action ->
            pm.queryIntentActivities(Intent(action), PackageManager.GET_META_DATA).forEach { ri ->
                val pkg = ri.activityInfo.packageName
                // A pack that answers several theme actions is listed once, with the first match
                // winning. The map keeps insertion order.
                if (pkg !in packages) {
                    val name = pm.getApplicationLabel(ri.activityInfo.applicationInfo).toString()
                    val icon = pm.getApplicationIcon(pkg)
                    packages[pkg] = IconPackInfo(pkg, name, icon)
                }
            }
        }
        return packages.values.toList()
    }

    /** Enumerate all drawable names listed in an icon pack's appfilter. */
    fun getDrawableNames(context: Context, packPkg: String): List<String> {
        return try {
            val res = context.packageManager.getResourcesForApplication(packPkg)
            val filter = parseAppFilter(res, packPkg)
            // Several components can map to one drawable, so names are de-duplicated before
            // sorting.
            filter.values.distinct().sorted()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /** Get a specific icon drawable from a pack by name. */
    fun getDrawableByName(context: Context, packPkg: String, drawableName: String): Drawable? {
        return try {
            val res = context.packageManager.getResourcesForApplication(packPkg)
            val id = res.getIdentifier(drawableName, "drawable", packPkg)
            if (id != 0) res.getDrawable(id, null) else null
        } catch (_: Exception) { null }
    }

    // ═══════════════════════════════════════════════════════════════
    // APPFILTER.XML PARSER
    // ═══════════════════════════════════════════════════════════════

    private fun parseAppFilter(res: Resources, pkg: String): Map<String, String> {
        val map = mutableMapOf<String, String>()
        try {
            val xmlId = res.getIdentifier("appfilter", "xml", pkg)
            // A pack without an appfilter resource yields an empty map, which disables global
            // lookup for that pack.
            if (xmlId == 0) return map
            val parser = res.getXml(xmlId)
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "item") {
                    // Items missing either attribute are skipped. For duplicate components, the
                    // later item wins.
                    val component = parser.getAttributeValue(null, "component") ?: continue
                    val drawable = parser.getAttributeValue(null, "drawable") ?: continue
                    map[component] = drawable
                }
            }
            parser.close()
        } catch (_: Exception) {}
        return map
    }
}
