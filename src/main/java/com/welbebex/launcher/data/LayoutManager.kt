package com.welbebex.launcher.data

import android.app.Application
import com.welbebex.launcher.data.db.CardEntity
import com.welbebex.launcher.data.db.LayoutDatabase
import com.welbebex.launcher.ui.screens.CardRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stores the home-screen cards in LayoutDatabase, in list order. Calls block the caller until the
 * database work on the IO dispatcher is done, as HomeViewModel reads the layout at construction.
 */
class LayoutManager(application: Application) {

    private val dao = LayoutDatabase.getInstance(application).cardDao()

    /** The saved cards; with none saved yet, the default layout is saved and returned. */
    fun getLayout(): List<CardConfig> {
        // runBlocking holds the calling thread, even the main thread, until the query on IO
        // returns.
        val rows = runBlocking(Dispatchers.IO) { dao.getAll() }
        // An empty table is filled with the default layout, so saving an empty list brings the
        // default back on the next read.
        if (rows.isEmpty()) return defaultLayout().also { saveLayout(it) }
        return rows.map { it.toConfig() }
    }

    /** Replaces the stored layout; each card's position in the list is its sortOrder. */
    fun saveLayout(cards: List<CardConfig>) {
        // Delete then insert, so cards missing from the new list lose their rows instead of
        // lingering.
        runBlocking(Dispatchers.IO) {
            dao.deleteAll()
            // The index becomes sortOrder, which getAll orders by; the first card gets 0.
            dao.insertAll(cards.mapIndexed { index, card -> card.toEntity(index) })
        }
    }

    fun resetToDefault() = saveLayout(defaultLayout())

    /**
     * One card per registered type with its descriptor's defaults. WIDGET is left out: a widget
     * card without a bound widget renders nothing.
     */
    private fun defaultLayout(): List<CardConfig> =
        CardRegistry.all.filter { it.type != CardType.WIDGET }.map { it.buildConfig() }

    /**
     * The map is stored as a JSON object and the three lists as JSON arrays; toConfig must read
     * them back in the same shapes.
     */
    private fun CardConfig.toEntity(sortOrder: Int) = CardEntity(
        id = id, type = type.name, title = title, subtitle = subtitle, iconName = iconName,
        colorName = colorName, gridSpanX = gridSpanX, gridSpanY = gridSpanY, isVisible = isVisible,
        intentPackage = intentPackage, swipeActionsJson = JSONObject(swipeActions.toMap()).toString(),
        galleryBucketId = galleryBucketId, galleryBucketName = galleryBucketName,
        isStackedBelow = isStackedBelow, gridCol = gridCol, gridRow = gridRow,
        gridInitialized = gridInitialized, appWidgetId = appWidgetId,
        widgetProviderPackage = widgetProviderPackage, widgetProviderClass = widgetProviderClass,
        iconPackPackage = iconPackPackage, iconPackDrawableName = iconPackDrawableName,
        opacity = opacity, showRam = showRam, showStorage = showStorage, useAppIcon = useAppIcon,
        doubleTapPackage = doubleTapPackage, notificationAppsJson = JSONArray(notificationApps).toString(),
        notificationMaxCount = notificationMaxCount, commsAppsJson = JSONArray(commsApps).toString(),
        commsNotifHiddenJson = JSONArray(commsNotifHidden).toString(),
        backgroundImageUri = backgroundImageUri, sortOrder = sortOrder
    )

    /**
     * No fallback here: an unknown type name makes valueOf throw IllegalArgumentException, and
     * malformed JSON text throws JSONException.
     */
    private fun CardEntity.toConfig() = CardConfig(
        id = id, type = CardType.valueOf(type), title = title, subtitle = subtitle,
        iconName = iconName, colorName = colorName, gridSpanX = gridSpanX, gridSpanY = gridSpanY,
        isVisible = isVisible, intentPackage = intentPackage,
        swipeActions = JSONObject(swipeActionsJson).let { o ->
            o.keys().asSequence().associateWith { o.getString(it) }.toMutableMap()
        },
        galleryBucketId = galleryBucketId, galleryBucketName = galleryBucketName,
        isStackedBelow = isStackedBelow, gridCol = gridCol, gridRow = gridRow,
        gridInitialized = gridInitialized, appWidgetId = appWidgetId,
        widgetProviderPackage = widgetProviderPackage, widgetProviderClass = widgetProviderClass,
        iconPackPackage = iconPackPackage, iconPackDrawableName = iconPackDrawableName,
        opacity = opacity, showRam = showRam, showStorage = showStorage, useAppIcon = useAppIcon,
        doubleTapPackage = doubleTapPackage, notificationApps = strings(notificationAppsJson),
        notificationMaxCount = notificationMaxCount, commsApps = strings(commsAppsJson),
        commsNotifHidden = strings(commsNotifHiddenJson).toMutableSet(),
        backgroundImageUri = backgroundImageUri
    )

    /**
     * Returns a mutable list, as the config fields are edited in place.
     */
    private fun strings(json: String): MutableList<String> =
        JSONArray(json).let { a -> MutableList(a.length()) { a.getString(it) } }
}
