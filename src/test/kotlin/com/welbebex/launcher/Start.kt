package com.welbebex.launcher

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.drawToBitmap
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * `mvn -q test -Dtest=Start [-Dqualifiers=w411dp-h891dp-xxhdpi]`: launches MainActivity under Robolectric,
 * writes target/screen.png and prints the texts on screen. Not matched by Surefire's default includes
 * (Test*, *Test, *Tests, *TestCase), so a plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test fun start() {
        // The optional qualifiers are applied before the activity is built, so it starts in that
        // configuration.
        System.getProperty("qualifiers")?.let { RuntimeEnvironment.setQualifiers(it) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()   // create, start, resume, visible
        // Idling first lets composition and layout finish, because drawToBitmap throws on a view
        // that has not been laid out.
        shadowOf(Looper.getMainLooper()).idle()
        val decor = controller.get().window.decorView
        // The relative path resolves against the working directory, which is the module root under
        // Maven.
        val png = File("target/screen.png")
        // NATIVE graphics mode makes this drawing produce real pixels.
        png.outputStream().use { decor.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${png.absolutePath} (${decor.width}x${decor.height} px)")
        texts(decor).forEach { println("  $it") }
        controller.pause().stop().destroy()
    }

    /** TextView texts, and Compose texts / content descriptions inside the window. */
    private fun texts(v: View): List<String> = when {
        // Hidden views add nothing, and neither do any of their children.
        !v.isShown -> emptyList()
        // This check must come before the ViewGroup branch, because AndroidComposeView is a
        // ViewGroup and its texts live in semantics, not child views.
        v is ViewRootForTest -> {   // AndroidComposeView
            // Only nodes whose root bounds overlap the window are kept, which drops content laid
            // out off screen.
            val window = Rect(0f, 0f, v.view.width.toFloat(), v.view.height.toFloat())
            v.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
                .filter { it.boundsInRoot.overlaps(window) }
                .flatMap { n ->
                    n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                        n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }
                }
        }
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
