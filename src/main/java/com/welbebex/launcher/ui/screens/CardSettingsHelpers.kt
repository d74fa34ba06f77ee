package com.welbebex.launcher.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.welbebex.launcher.ui.components.loadImageBuckets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads device album buckets and posts the result to [buckets] on the main thread. */
suspend fun loadAlbumBuckets(
    context: Context,
    buckets: MutableState<List<Triple<String, String, Int>>>
) {
    // Runs on whatever dispatcher the caller uses. Only the state write below is moved to Main.
    val loaded = loadImageBuckets(context)
    // Compose state is assigned on the main thread, after loading finishes.
    withContext(Dispatchers.Main) { buckets.value = loaded }
}
