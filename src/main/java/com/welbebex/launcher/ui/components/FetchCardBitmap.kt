/*
 * Runs loadCardBitmap on the IO dispatcher so decoding the card bitmap into the state holder stays
 * off the caller's thread.
 */
package com.welbebex.launcher.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun fetchCardBitmap(context: Context, uri: Uri, state: MutableState<Bitmap?>) {
    withContext(Dispatchers.IO) {
            loadCardBitmap(context, uri, state)
        }
}
