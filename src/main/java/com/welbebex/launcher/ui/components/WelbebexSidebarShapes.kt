/*
 * Draws filled corner shapes on a Compose Canvas: an elbow with an inner curve and an optional
 * uppercase label, plus two full-width panels each curved on one corner. Each composable builds a
 * Path from the canvas size and dp radii, then fills it with one color. The label Box is emitted
 * after the Canvas as a sibling, so the parent layout decides whether it overlaps the shape.
 */
package com.welbebex.launcher.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTypography

@Composable
fun WelbebexElbow(isTop: Boolean, color: Color, label: String = "", modifier: Modifier = Modifier) {
    Canvas(modifier.height(40.dp)) {
        val w = size.width
        val h = size.height
        val r = 32.dp.toPx()
        // r is the outer corner radius and the vertical leg's width; b is the horizontal band's
        // height, so a 40dp canvas leaves 16dp below the band for the inner curve.
        val b = 24.dp.toPx()

        val path = Path()
        if (isTop) {
            // Outer curve from the left edge to the top, band across to w, back to 12dp past the
            // leg, then the inner curve down to the leg's edge.
            path.moveTo(0f, h); path.lineTo(0f, r); path.quadraticBezierTo(0f, 0f, r, 0f); path.lineTo(w, 0f); path.lineTo(w, b); path.lineTo(r + 12.dp.toPx(), b); path.quadraticBezierTo(r, b, r, h); path.close()
        } else {
            // The same outline mirrored vertically, so the band runs along the bottom.
            path.moveTo(0f, 0f); path.lineTo(0f, h - r); path.quadraticBezierTo(0f, h, r, h); path.lineTo(w, h); path.lineTo(w, h - b); path.lineTo(r + 12.dp.toPx(), h - b); path.quadraticBezierTo(r, h - b, r, 0f); path.close()
        }
        drawPath(path, color)
    }
    if (label.isNotEmpty()) {
        // Reuses the caller's modifier so the label spans the same area, padded 4dp from the
        // band's outer edge.
        Box(modifier.height(40.dp).padding(start = 12.dp, top = if (isTop) 4.dp else 0.dp, bottom = if (!isTop) 4.dp else 0.dp)) {
            Text(label.uppercase(), color = WelbebexColors.black, fontWeight = FontWeight.Bold, style = WelbebexTypography.labelSmall, modifier = Modifier.align(if (isTop) Alignment.TopStart else Alignment.BottomStart))
        }
    }
}
@Composable
fun WelbebexElbowTop(height: Dp, color: Color) { androidx.compose.foundation.Canvas(Modifier.fillMaxWidth().height(height)) { val w = size.width; val hh = size.height; val b = 40.dp.toPx(); val r = 60.dp.toPx(); val p = Path().apply { addRoundRect(RoundRect(Rect(0f, 0f, w, hh), CornerRadius(0f), CornerRadius(r), CornerRadius(0f), CornerRadius(0f))); addRect(Rect(0f, 0f, w, b)) }; drawPath(p, color) } }
@Composable
fun WelbebexElbowBottom(height: Dp, color: Color) { androidx.compose.foundation.Canvas(Modifier.fillMaxWidth().height(height)) { val w = size.width; val hh = size.height; val r = 60.dp.toPx(); val p=Path().apply{moveTo(0f,0f);lineTo(w,0f);lineTo(w,hh-r);quadraticBezierTo(w,hh,w-r,hh);lineTo(0f,hh);close()}; drawPath(p,color) } }
