package com.welbebex.launcher.ui.components

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads up to 30 photo URIs (favorites when no bucket is given) and adds them to [photos] on the main thread.
 */
suspend fun loadGalleryPhotos(
    bucketId: String?,
    context: Context,
    photos: SnapshotStateList<Uri>
) {
    // A null bucketId means favorites; either source is capped at 30 URIs.
    val collected = if (bucketId == null) {
        loadFavoritePhotoUris(context, 30)
    } else {
        loadBucketPhotoUris(context, bucketId, 30)
    }
    // The snapshot list is changed on Main, so observers see one addAll after loading completes.
    withContext(Dispatchers.Main) {
        photos.addAll(collected)
    }
}
