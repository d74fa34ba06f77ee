package com.welbebex.launcher.ui.components

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.ProduceStateScope

import com.welbebex.launcher.data.FastDialContact

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads the contact photo on the IO dispatcher and publishes it as the produced state. */
private suspend fun ProduceStateScope<Bitmap?>.produceContactPhoto(contact: FastDialContact, context: Context) {
    // Decoding runs on IO so the composition thread is not blocked; the result becomes the
    // produced value.
    value = withContext(Dispatchers.IO) {
        loadContactPhoto(contact, context)
    }
}
