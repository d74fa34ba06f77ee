package com.welbebex.launcher.services

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.Intent
import android.os.Build

import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.data.CardType

/**
 * Singleton that owns the [AppWidgetHost] and [AppWidgetManager].
 *
 * The host ID is fixed so that previously allocated widget IDs remain valid.
 */
class WidgetHostManager private constructor(private val context: Context) {

    companion object {
        /**
         * Changing this value would orphan every widget id that was already allocated under the
         * old host.
         */
        const val HOST_ID = 1024

        @Volatile
        private var INSTANCE: WidgetHostManager? = null

        fun getInstance(context: Context): WidgetHostManager =
            INSTANCE ?: synchronized(this) {
                // The application context is stored, so the singleton never holds an Activity
                // context.
                INSTANCE ?: WidgetHostManager(context.applicationContext).also {
                    INSTANCE = it
                }
            }
    }

    val manager: AppWidgetManager = AppWidgetManager.getInstance(context)
    val host: AppWidgetHost = AppWidgetHost(context, HOST_ID)

    private var isListening = false

    /** Starts receiving widget update callbacks, if not already listening. */
    fun startListening() {
        if (!isListening) {
            try {
                host.startListening()
                // The flag is set only after startListening returns, so a call that throws leaves
                // it false and the next call retries.
                isListening = true
            } catch (_: Exception) {}
        }
    }

    /** Stops receiving widget update callbacks. */
    fun stopListening() {
        try {
            host.stopListening()
            isListening = false
        } catch (_: Exception) {}
    }

    /**
     * Ask the widget provider to fire [AppWidgetManager#ACTION_APPWIDGET_UPDATE]
     * for this specific widget.
     */
    fun requestWidgetUpdate(widgetId: Int) {
        try {
            // An id with no provider info gets no broadcast.
            val info = manager.getAppWidgetInfo(widgetId) ?: return
            val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).apply {
                component = info.provider
                // Only this id is listed, so the provider updates just this instance and not its
                // other widgets.
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId))
                // Deliver the broadcast even if the provider package is stopped
                addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
            }
            context.sendBroadcast(intent)
        } catch (_: Exception) {}
    }

    /**
     * Stop & restart the host listening session, re-binding the host in one shot.
     */
    fun restartListening() {
        // Each call has its own try, so a failure in stopping does not prevent starting. The
        // isListening flag is left unchanged here.
        try { host.stopListening() } catch (_: Exception) {}
        try { host.startListening() } catch (_: Exception) {}
    }

    /** Allocate a fresh widget ID from the host. */
    fun allocateId(): Int = host.allocateAppWidgetId()

    /** Bind [id] to [info]'s provider; false when the launcher may not bind widgets. */
    fun bindWidget(id: Int, info: AppWidgetProviderInfo): Boolean =
        manager.bindAppWidgetIdIfAllowed(id, info.provider)

    /** Release an allocated widget ID. */
    fun deleteId(id: Int) = host.deleteAppWidgetId(id)

    /**
     * Per-widget-id view cache, so a host view is created and bound only once
     * per widget id until [releaseView] is called.
     */
    private val viewCache: MutableMap<Int, AppWidgetHostView> = LinkedHashMap()

    /**
     * Returns the cached [AppWidgetHostView] for [widgetId] if one has
     * already been created, otherwise creates and caches a new one.
     *
     * The Context passed to [AppWidgetHost.createView] is retained by the
     * cached host view until [releaseView] is called.
     */
    fun getOrCreateView(context: Context, widgetId: Int): AppWidgetHostView? {
        // A cached view is returned as is, even when a different context is passed this time, so
        // that context is ignored until the id is released.
        viewCache[widgetId]?.let { return it }
        // Returns null without caching when the id has no bound provider, for example an id that
        // was allocated but never bound.
        val info = manager.getAppWidgetInfo(widgetId) ?: return null
        return try {
            // The view is cached only after both createView and setAppWidget succeed. A failure
            // leaves no entry, so the next call tries again.
            val view = host.createView(context, widgetId, info)
            view.setAppWidget(widgetId, info)
            viewCache[widgetId] = view
            view
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Forget the cached view for [widgetId].
     */
    fun releaseView(widgetId: Int) {
        // This only drops the cache entry. The widget id stays allocated; deleteId releases it.
        viewCache.remove(widgetId)
    }

    /**
     * Creates a bound [AppWidgetHostView] for the given widget ID.
     * Equivalent to [getOrCreateView].
     */
    fun createView(context: Context, widgetId: Int): AppWidgetHostView? =
        getOrCreateView(context, widgetId)

    // ── Grid span mapping ───────────────────────────────────────────────────

    /**
     * Converts an [AppWidgetProviderInfo] size to a (spanX, spanY) grid
     * allocation: columns clamped to 1–6, rows clamped to 1–10.
     */
    fun mapToSpans(info: AppWidgetProviderInfo): Pair<Int, Int> {
        // targetCellWidth/Height are available on API 31+ and give the provider's preferred cell count
        val cellW = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) info.targetCellWidth else 0
        // Before API 31 both cell counts stay 0, so each axis falls back to the dp estimate below.
        // A provider on 31+ that leaves a target at 0 also falls back, per axis.
        val cellH = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) info.targetCellHeight else 0

        // Fallback per axis: estimate from minWidth / minHeight (dp), ~60dp per cell
        val spanX = if (cellW > 0) cellW.coerceIn(1, 6) else (info.minWidth  / 60).coerceIn(1, 6)
        // Rows get a wider range than columns, up to 10. A minHeight of 40dp gives 0 and is raised
        // to 1. A minHeight of 250dp gives 4.
        val spanY = if (cellH > 0) cellH.coerceIn(1, 10) else (info.minHeight / 60).coerceIn(1, 10)
        return spanX to spanY
    }

    // ── Widget enumeration ────────────────────────────────────────────────────

    /**
     * Returns all installed widget providers sorted alphabetically by label.
     */
    fun getInstalledWidgets(context: Context): List<WidgetInfo> {
        val pm = context.packageManager
        // Sorting uses the lowercase label, so ordering ignores case.
        return manager.installedProviders
            .mapNotNull { info ->
                try {
                    // Any provider whose label, icon or spans throw is dropped from the list
                    // rather than failing the whole enumeration.
                    val (sx, sy) = mapToSpans(info)
                    WidgetInfo(
                        providerInfo      = info,
                        label             = info.loadLabel(pm),
                        icon              = info.loadIcon(context, context.resources.displayMetrics.densityDpi),
                        previewImage      = runCatching {
                            // A previewImage of 0 means no preview. A preview that fails to load
                            // becomes null and does not drop the provider.
                            if (info.previewImage != 0) {
                                val res = pm.getResourcesForApplication(info.provider.packageName)
                                @Suppress("DEPRECATION")
                                res.getDrawable(info.previewImage, null)
                            } else null
                        }.getOrNull(),
                        packageName       = info.provider.packageName,
                        className         = info.provider.className,
                        minWidth          = info.minWidth,
                        minHeight         = info.minHeight,
                        recommendedSpanX  = sx,
                        recommendedSpanY  = sy
                    )
                } catch (_: Exception) { null }
            }
            .sortedBy { it.label.lowercase() }
    }

    // ── Card factory ─────────────────────────────────────────────────────────

    fun createWidgetCard(
        appWidgetId: Int,
        label: String,
        pkg: String,
        cls: String
    ): CardConfig {
        val providerInfo = manager.getAppWidgetInfo(appWidgetId)
        // If the id has no provider info, the card falls back to 3×2, the same as the WidgetInfo
        // defaults.
        val (spanX, spanY) = providerInfo?.let { mapToSpans(it) } ?: (3 to 2)
        return CardConfig(
            type             = CardType.WIDGET,
            title            = label.uppercase(),
            iconName         = "Widget",
            colorName        = "Blue",
            gridSpanX        = spanX,
            gridSpanY        = spanY,
            appWidgetId      = appWidgetId,
            widgetProviderPackage = pkg,
            widgetProviderClass   = cls
        )
    }
}
