package com.welbebex.launcher.ui.screens

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welbebex.launcher.data.AppDepartment
import com.welbebex.launcher.data.AppGroupManager
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.services.IconPackManager
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexTypography
import com.welbebex.launcher.util.SearchUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The app list: every launchable app except the hidden ones, narrowed by the search text. With
 * appListViewMode "GRID" the apps are shown in department cards (the groups of AppGroupManager),
 * otherwise as one list. Tapping an app launches it and closes the list; Back closes it.
 */
@Composable
fun AppListScreen(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val prefs = remember { UserPreferences.getInstance(context) }
    val apps = remember { mutableStateOf<List<AppInfo>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var searchQuery by remember { mutableStateOf("") }
    val searchFocusRequester = remember { FocusRequester() }
    val groupManager = remember { AppGroupManager(context) }
    val deptStates = remember { mutableStateMapOf<String, DeptCardState>() }
    val isDeptView = prefs.appListViewMode == "GRID"

    BackHandler(onBack = onDismiss)

    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) { loadLauncherApps(context, apps) }
        isLoading = false
    }

    // Departments are the saved groups. The first time they are built from the package categories,
    // and an app in no group is later filed under its category.
    LaunchedEffect(apps.value, isDeptView) {
        if (!isDeptView || apps.value.isEmpty()) return@LaunchedEffect
        if (groupManager.groups.isEmpty()) {
            groupManager.autoGroupApps(apps.value.map { it.packageName to it.label })
        } else {
            apps.value.filter { app -> groupManager.groups.none { app.packageName in it.packageNames } }
                .forEach { groupManager.addNewAppToCategory(it.packageName, it.label) }
        }
    }

    val visibleApps = apps.value.filter {
        it.packageName !in prefs.hiddenApps &&
            (searchQuery.isBlank() || SearchUtils.fuzzyMatchScore(searchQuery, it.label) > 0)
    }

    val launchApp: (AppInfo) -> Unit = { app ->
        try {
            context.startActivity(
                Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app.packageName, app.activityName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: Exception) {}
        onDismiss()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(WelbebexTheme.colors.background)
            .systemBarsPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        AppListHeader(isLoading = isLoading, filteredAppsCount = visibleApps.size)
        SearchBar(
            searchQuery = searchQuery,
            onSearchQueryChange = { searchQuery = it },
            searchFocusRequester = searchFocusRequester,
            filteredAppsCount = visibleApps.size
        )
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(if (isDeptView) 12.dp else 4.dp)
        ) {
            if (isDeptView) {
                val departments = groupManager.groups
                    .map { group -> group to visibleApps.filter { it.packageName in group.packageNames } }
                    .filter { it.second.isNotEmpty() }
                items(departments, key = { it.first.id }) { (group, deptApps) ->
                    DepartmentCard(
                        department = AppDepartment(group.id, group.name),
                        apps = deptApps,
                        state = deptStates[group.id] ?: DeptCardState(),
                        onStateChange = { deptStates[group.id] = it },
                        onAppClick = launchApp
                    )
                }
            } else {
                items(visibleApps, key = { "${it.packageName}/${it.activityName}" }) { app ->
                    AppListRow(app) { launchApp(app) }
                }
            }
        }
    }
}

/** One app: its icon and label; the whole row is the tap target. */
@Composable
internal fun AppListRow(app: AppInfo, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(WelbebexTheme.colors.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        AppListIcon(app, Modifier.size(40.dp))
        Text(
            text = app.label,
            style = WelbebexTypography.bodyLarge,
            color = WelbebexTheme.colors.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/** The app's icon from the shared icon cache, loaded once off the main thread when missing. */
@Composable
private fun AppListIcon(app: AppInfo, modifier: Modifier) {
    val context = LocalContext.current
    val cacheKey = "${IconPackManager.currentPack.value}:${app.packageName}"
    var bitmap by remember(cacheKey) { mutableStateOf(iconCache[cacheKey]) }

    LaunchedEffect(cacheKey) {
        if (bitmap == null) {
            withContext(Dispatchers.IO) { appItemGridIcon(context, app) }?.let {
                iconCache[cacheKey] = it
                bitmap = it
            }
        }
    }

    val bmp = bitmap
    if (bmp != null) {
        Image(bitmap = bmp, contentDescription = app.label, modifier = modifier)
    } else {
        Box(modifier.clip(RoundedCornerShape(8.dp)).background(WelbebexTheme.colors.surfaceBright))
    }
}
