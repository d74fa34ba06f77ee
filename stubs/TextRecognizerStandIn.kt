// Stands in for ML Kit's on-device text recognizer, whose native libraries don't load here. As a
// Robolectric shadow of TextRecognition (@Config(shadows = [TextRecognizerStandIn::class])) it
// hands the app its recognizer from getClient. That recognizer reads an image as the text set for
// it with setText: the set image whose pixels the asked image matches (a photo comes back through
// JPEG, so within a small mean difference), each text line a Line of one TextBlock; an image it was
// not given reads as no text.
package com.welbebex.launcher.stubs

import android.graphics.Bitmap
import android.graphics.Rect
import android.media.Image
import com.google.android.gms.common.Feature
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.odml.image.MlImage
import com.google.mlkit.common.internal.CommonComponentRegistrar
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar
import com.google.mlkit.vision.interfaces.Detector
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface
import java.nio.ByteBuffer
import kotlin.math.abs
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(TextRecognition::class)
class TextRecognizerStandIn {
    companion object {
        private val texts = mutableListOf<Pair<Bitmap, String>>()

        /** What the recognizer reads from [image] (lines separated by newlines). */
        fun setText(image: Bitmap, text: String) { texts += image to text }

        fun clear() = texts.clear()

        /**
         * ML Kit's context is set up as its init provider would at app start, with the components
         * the ML Kit libraries' manifests register (library manifests aren't merged here).
         */
        @Implementation @JvmStatic
        fun getClient(options: TextRecognizerOptionsInterface): TextRecognizer {
            MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication(), listOf(CommonComponentRegistrar(), VisionCommonRegistrar()))
            return Recognizer
        }
    }

    private object Recognizer : TextRecognizer {
        override fun process(image: InputImage): Task<Text> {
            // Only bitmap-backed InputImages can be read here; the real recognizer also takes
            // media and buffer images.
            val text = texts.firstOrNull { samePicture(it.first, image.bitmapInternal!!) }?.second.orEmpty()
            val lines = text.lines().filter { it.isNotBlank() }
                .map { Text.Line(it, Rect(), emptyList<Any>(), "und", null, emptyList<Any>(), 0f, 1f) }
            val blocks = if (lines.isEmpty()) emptyList() else listOf(Text.TextBlock(text, Rect(), emptyList<Any>(), "und", null, lines))
            // The task is already complete when returned, unlike the real recognizer, which
            // finishes later.
            return Tasks.forResult(Text(text, blocks))
        }

        override fun close() {}
        override fun getDetectorType() = Detector.TYPE_TEXT_RECOGNITION
        /**
         * These overloads throw here, where the real recognizer processes such input.
         */
        override fun process(image: MlImage): Task<Text> = throw UnsupportedOperationException()
        override fun process(bitmap: Bitmap, rotation: Int): Task<Text> = throw UnsupportedOperationException()
        override fun process(image: Image, rotation: Int): Task<Text> = throw UnsupportedOperationException()
        override fun process(image: Image, rotation: Int, matrix: android.graphics.Matrix): Task<Text> = throw UnsupportedOperationException()
        override fun process(buffer: ByteBuffer, width: Int, height: Int, rotation: Int, format: Int): Task<Text> = throw UnsupportedOperationException()
        override fun getOptionalFeatures(): Array<Feature> = emptyArray()
    }
}

/** Same size, and the colour channels differ by less than 8 of 255 on average. */
private fun samePicture(a: Bitmap, b: Bitmap): Boolean {
    if (a.width != b.width || a.height != b.height) return false
    val pa = IntArray(a.width * a.height).also { a.getPixels(it, 0, a.width, 0, 0, a.width, a.height) }
    val pb = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
    val diff = pa.indices.sumOf { i -> (0..16 step 8).sumOf { s -> abs((pa[i] shr s and 0xFF) - (pb[i] shr s and 0xFF)).toLong() } }
    return diff < 8L * 3 * pa.size
}

