package com.welbebex.launcher.data

import com.welbebex.launcher.ui.screens.AppInfo

/** Holds the last app list the app list loaded; null until it has loaded once. */
object AppRepository {
    /**
     * Volatile, so a list cached on one thread is seen by readers on another.
     */
    @Volatile
    private var cachedApps: List<AppInfo>? = null

    fun getCachedApps(): List<AppInfo>? = cachedApps

    fun cacheApps(apps: List<AppInfo>) {
        cachedApps = apps
    }
}
