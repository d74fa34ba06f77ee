package com.welbebex.launcher.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.welbebex.launcher.data.AppRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends; the query and label loading run on the caller's dispatcher, and only the final state
 * write is switched to Main. The list is also cached in AppRepository, where search reads it.
 */
suspend fun loadLauncherApps(context: Context, apps: MutableState<List<AppInfo>>) {
    val pm = context.packageManager
    val intent = Intent(Intent.ACTION_MAIN, null).apply {
        addCategory(Intent.CATEGORY_LAUNCHER)
    }
    // Matches every activity that declares ACTION_MAIN with CATEGORY_LAUNCHER, so one package can
    // yield several entries.
    val resolveInfos = pm.queryIntentActivities(intent, 0)
    // Entries whose label or activity info can't be read are skipped
    val list = resolveInfos.mapNotNull { ri ->
        try {
            AppInfo(
                ri.loadLabel(pm).toString(),
                ri.activityInfo.packageName,
                ri.activityInfo.name,
                null
            )
        } catch (e: Exception) {
            null
        }
    }.sortedBy { it.label.lowercase() }
    AppRepository.cacheApps(list)
    // Compose state is written on the main thread.
    withContext(Dispatchers.Main) {
        apps.value = list
    }
}
