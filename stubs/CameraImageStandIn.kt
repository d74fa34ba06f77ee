// Stands in for the back camera, a device that isn't here. CameraImageStandIn is its still capture
// as CameraX's ImageCapture hands it to an OnImageCapturedCallback: an ImageProxy in JPEG format
// whose single plane holds the JPEG bytes of the frame. The frame is the given picture as the
// sensor sees it: turned back by the rotation that the ImageInfo says makes it upright.
// CameraStandIn, a Robolectric shadow of ImageCapture (@Config(shadows = [CameraStandIn::class])),
// is the camera at the capture call: takePicture hands the callback, on its executor, the picture
// set with CameraStandIn.sees, from a sensor mounted a quarter turn from the portrait screen.
package com.welbebex.launcher.stubs

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(ImageCapture::class)
class CameraStandIn {
    companion object {
        /** What the camera is pointed at. */
        lateinit var sees: Bitmap
    }

    @Implementation
    fun takePicture(executor: Executor, callback: ImageCapture.OnImageCapturedCallback) {
        // This capture always succeeds, unlike a real capture, which can end in onError.
        executor.execute { callback.onCaptureSuccess(CameraImageStandIn(sees, rotation = 90)) }
    }
}

class CameraImageStandIn(picture: Bitmap, private val rotation: Int = 0) : ImageProxy {
    private val frame = Bitmap.createBitmap(picture, 0, 0, picture.width, picture.height, Matrix().apply { postRotate(-rotation.toFloat()) }, true)
    private val jpeg = ByteBuffer.wrap(ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray())
    private val width = frame.width
    private val height = frame.height

    override fun close() {}
    override fun getCropRect() = Rect(0, 0, width, height)
    override fun setCropRect(rect: Rect?) {}
    override fun getFormat() = ImageFormat.JPEG
    override fun getWidth() = width
    override fun getHeight() = height
    override fun getImage(): Image? = null
    override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
        override fun getRowStride() = 0
        override fun getPixelStride() = 0
        override fun getBuffer() = jpeg
    })
    override fun getImageInfo(): ImageInfo = object : ImageInfo {
        override fun getTagBundle() = TagBundle.emptyBundle()
        override fun getTimestamp() = 0L
        override fun getRotationDegrees() = rotation
        override fun populateExifData(exifBuilder: ExifData.Builder) { exifBuilder.setOrientationDegrees(rotation) }
    }
}
