/*
 * Shows a launcher card that cycles through device photos from MediaStore, either the images
 * marked favorite or one album, and also lists the albums a caller can pick from. The composable
 * loads up to 20 image content URIs on the IO dispatcher into a snapshot list keyed by bucketId.
 * While that list is empty it draws an accent-coloured placeholder. Otherwise it draws a
 * HorizontalPager whose pages each fetch a 400x300 system thumbnail, a loop that advances a page
 * every four seconds, and a bottom stripe with the label and page dots. Any exception from a query
 * is swallowed and leaves the list empty, so the placeholder shows.
 */
package com.welbebex.launcher.ui.components

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Size

import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexTheme

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * WELBEBEX galeri kart bileşeni — tam ekran fotoğraf slaydı
 *
 * @param bucketId null → tüm favoriler, değer → o klasör
 * @param bucketName alt etiket metni (büyük harfe çevrilir)
 * @param accentColor vurgu rengi (şerit ve boş arkaplan)
 */
@Composable
fun GalleryCarouselCard(
    modifier: Modifier = Modifier,
    accentColor: Color = WelbebexTheme.colors.tertiary,
    bucketId: String? = null,
    bucketName: String? = null,
    cornerRadius: Int = 8,
    onTap: () -> Unit = {},
    onLongPress: () -> Unit = {}
) {
    val context = LocalContext.current
    val isGlass = WelbebexTheme.colors.isGlass

    // IO thread'de yükle — ana thread donmasın
    val photos = remember(bucketId) { mutableStateListOf<Uri>() }
    // The list is cleared first so that switching bucketId never shows the previous album's photos
    // while the new query runs; the effect restarts on each bucketId change.
    LaunchedEffect(bucketId) {
        photos.clear()
        withContext(Dispatchers.IO) {
            // A null bucketId selects favorites. Both loaders return at most 20 URIs, newest
            // modification date first.
            val uris = if (bucketId == null) loadFavoritePhotoUris(context, 20)
            else loadBucketPhotoUris(context, bucketId, 20)
            photos.addAll(uris)
        }
    }

    // With no bucketName the fixed favorites text is used; either text is uppercased before it
    // reaches the stripe.
    val label = (bucketName ?: "FAVORİLER").uppercase()

    Box(
        modifier = modifier.fillMaxSize().clip(RoundedCornerShape(cornerRadius.dp))
            .then(
                // Cam temada renk geçişli kenarlık
                if (isGlass) Modifier.border(1.dp, Brush.linearGradient(listOf(accentColor.copy(0.6f), accentColor.copy(0.1f))), RoundedCornerShape(cornerRadius.dp))
                else Modifier
            )
            .combinedClickable(onClick = { onTap() }, onLongClick = { onLongPress() }),
        contentAlignment = Alignment.TopStart
    ) {
        // This branch also covers the loading period, because the list stays empty until the IO
        // query returns.
        if (photos.isEmpty()) {
            // Fotoğraf yok — vurgu rengi arkaplan + fotoğraf ikonu
            val bg = if (isGlass)
                Brush.linearGradient(listOf(accentColor.copy(0.28f), accentColor.copy(0.1f)))
            else
                Brush.linearGradient(listOf(accentColor, accentColor))
            Box(modifier = Modifier.fillMaxSize().background(bg), contentAlignment = Alignment.Center) {
                Icon(WelbebexIcons.photo, null, modifier = Modifier.size(40.dp), tint = if (isGlass) WelbebexColors.white.copy(alpha = 0.5f) else WelbebexColors.black.copy(alpha = 0.4f))
            }
            GalleryStripe(label = label, accentColor = accentColor, isGlass = isGlass,
                modifier = Modifier.align(Alignment.BottomStart))
        } else {
            // Fotoğraf var — pager + otomatik geçiş
            val pagerState = rememberPagerState(pageCount = { photos.size })

            // Keyed on photos.size, so the loop restarts when the count changes; with zero or one
            // photo there is nothing to scroll to. For example, with 5 photos on page 4 the next
            // page is (4+1)%5 = 0, so it animates back to the first photo over 600 ms.
            LaunchedEffect(pagerState, photos.size) {
                if (photos.size <= 1) return@LaunchedEffect
                while (isActive) {
                    delay(4000)
                    pagerState.animateScrollToPage(
                        page = (pagerState.currentPage + 1) % photos.size,
                        animationSpec = tween(600)
                    )
                }
            }

            // getOrNull returns null for a page index past the end of the list, so such a page
            // draws nothing.
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                val uri = photos.getOrNull(page) ?: return@HorizontalPager
                // Bitmap ContentResolver.loadThumbnail ile IO thread'de yüklenir
                val bitmapState = remember(uri) { mutableStateOf<Bitmap?>(null) }
                // Each page keeps its bitmap per URI. The value stays null until the load
                // finishes, and it stays null if loadThumbnail fails, so the tinted box below
                // remains.
                LaunchedEffect(uri) {
                    bitmapState.value = withContext(Dispatchers.IO) { loadThumbnail(context, uri, 400, 300) }
                }
                val bitmap = bitmapState.value
                if (bitmap != null) {
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Box(modifier = Modifier.fillMaxSize().background(accentColor.copy(alpha = 0.3f)))
                }
            }

            // Dots are capped at 8 and the stripe highlights currentPage modulo the dot count.
            // With 12 photos on page 9, dot 9 % 8 = 1 is the large one.
            GalleryStripe(
                label = label, accentColor = accentColor, isGlass = isGlass,
                dotCount = minOf(photos.size, 8), currentPage = pagerState.currentPage,
                modifier = Modifier.align(Alignment.BottomStart)
            )
        }
    }
}

/**
 * Draws a full-width translucent accent bar with the label at the left and, only when dotCount is
 * above 1, a row of dots at the right. The default dotCount of 0 is what the placeholder uses, so
 * it shows only the label.
 */
@Composable
private fun GalleryStripe(
    label: String, accentColor: Color, isGlass: Boolean,
    dotCount: Int = 0, currentPage: Int = 0,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier.fillMaxWidth()
            .background(accentColor.copy(alpha = if (isGlass) 0.75f else 0.92f))
            .padding(horizontal = 6.dp, vertical = 3.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(label, color = WelbebexColors.black, fontSize = 10.sp, fontWeight = FontWeight.Black, softWrap = false, maxLines = 1)
            if (dotCount > 1) {
                Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
                    repeat(dotCount) { i ->
                        val sel = i == currentPage % dotCount
                        Box(modifier = Modifier.size(if (sel) 6.dp else 3.dp).clip(CircleShape)
                            .background(if (sel) WelbebexColors.black else WelbebexColors.black.copy(alpha = 0.35f)))
                    }
                }
            }
        }
    }
}

/**
 * Queries external images where IS_FAVORITE = 1, newest modified first. Each content URI is built
 * by appending the row's _ID to the external images URI. A limit of 0 or less yields an empty
 * list, and so does a null cursor or any thrown exception.
 */
internal fun loadFavoritePhotoUris(context: Context, limit: Int): List<Uri> {
    val result = mutableListOf<Uri>()
    val col = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    try {
        context.contentResolver.query(col, arrayOf(MediaStore.Images.Media._ID),
            "${MediaStore.Images.Media.IS_FAVORITE} = 1", null,
            "${MediaStore.Images.Media.DATE_MODIFIED} DESC"
        )?.use { c ->
            val idCol = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            var n = 0
            // The n < limit check stops after limit rows even when the cursor holds more.
            while (c.moveToNext() && n < limit) {
                result.add(ContentUris.withAppendedId(col, c.getLong(idCol))); n++
            }
        }
    } catch (_: Exception) {}
    return result
}

/**
 * Works the same way as the favorites loader but matches BUCKET_ID. The id is passed as a bound
 * selection argument rather than pasted into the selection text.
 */
internal fun loadBucketPhotoUris(context: Context, bucketId: String, limit: Int): List<Uri> {
    val result = mutableListOf<Uri>()
    val col = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    try {
        context.contentResolver.query(col, arrayOf(MediaStore.Images.Media._ID),
            "${MediaStore.Images.Media.BUCKET_ID} = ?", arrayOf(bucketId),
            "${MediaStore.Images.Media.DATE_MODIFIED} DESC"
        )?.use { c ->
            val idCol = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            var n = 0
            while (c.moveToNext() && n < limit) {
                result.add(ContentUris.withAppendedId(col, c.getLong(idCol))); n++
            }
        }
    } catch (_: Exception) {}
    return result
}

// loadThumbnail sistemin küçük önizlemesini döner; hata durumunda null.
private fun loadThumbnail(context: Context, uri: Uri, targetW: Int, targetH: Int): Bitmap? =
    try {
        // Returns the resolver's thumbnail at the requested size. Any exception becomes null,
        // which the pager treats as "not loaded".
        context.contentResolver.loadThumbnail(uri, Size(targetW, targetH), null)
    } catch (_: Exception) { null }

/**
 * Cihazdaki fotoğraf klasörlerini döner.
 * (bucketId, bucketName, fotoğraf sayısı) listesi döner.
 */
fun loadImageBuckets(context: Context): List<Triple<String, String, Int>> {
    // Maps each bucket id to its display name and the number of image rows seen so far; one row is
    // counted per image.
    val buckets = mutableMapOf<String, Pair<String, Int>>() // id -> (name, count)
    try {
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            ),
            null, null,
            "${MediaStore.Images.Media.BUCKET_DISPLAY_NAME} ASC"
        )?.use { c ->
            val idCol   = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
            val nameCol = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            while (c.moveToNext()) {
                // Rows without a bucket id are skipped. A missing display name falls back to the
                // id itself.
                val id   = c.getString(idCol) ?: continue
                val name = c.getString(nameCol) ?: id
                val count = buckets[id]?.second ?: 0
                // The pair is replaced on every row, so the stored name is the last one seen for
                // that id, and the count increases by one.
                buckets[id] = Pair(name, count + 1)
            }
        }
    } catch (_: Exception) {}
    // The final order is a case-insensitive sort by name, independent of the query's ASC order.
    // For example, "camera" with 3 images sorts before "Screenshots" with 5, giving Triples of
    // (id, "camera", 3) then (id, "Screenshots", 5).
    return buckets.entries.map { (id, pair) -> Triple(id, pair.first, pair.second) }
        .sortedBy { it.second.lowercase() }
}
