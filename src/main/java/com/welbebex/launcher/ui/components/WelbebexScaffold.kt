package com.welbebex.launcher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welbebex.launcher.ui.theme.WelbebexTheme

/**
 * Home screen frame: the sidebar runs the full height on the side [sidebarPosition] names
 * ("LEFT" or "RIGHT"); the header sits on top of the content beside it. A collapsed sidebar takes
 * no room; with [sidebarPeekVisible] a thin strip stays at its edge, and a tap on it asks for the
 * sidebar through [onSidebarReveal].
 */
@Composable
fun WelbebexScaffold(
    modifier: Modifier = Modifier,
    sidebarWidth: Dp,
    sidebarPosition: String,
    headerHeight: Dp,
    sidebarPeekVisible: Boolean,
    sidebarCollapsed: Boolean,
    onSidebarReveal: () -> Unit,
    header: @Composable () -> Unit,
    sidebar: @Composable () -> Unit,
    content: @Composable BoxScope.() -> Unit
) {
    // Any value other than exactly "RIGHT", including "right" or an empty string, puts the sidebar
    // on the left.
    val isRight = sidebarPosition == "RIGHT"
    val side = @Composable {
        // Collapsed without the peek strip emits nothing, so the content column takes the full
        // width.
        if (!sidebarCollapsed) {
            // The sidebar gets no status-bar inset and starts at the top edge, unlike the header.
            Box(Modifier.width(sidebarWidth).fillMaxHeight()) { sidebar() }
        } else if (sidebarPeekVisible) {
            // pointerInput is keyed on onSidebarReveal so a new callback restarts the tap detector
            // instead of calling the old one.
            Box(
                Modifier
                    .width(6.dp)
                    .fillMaxHeight()
                    .background(WelbebexTheme.colors.primary.copy(alpha = 0.5f))
                    .pointerInput(onSidebarReveal) { detectTapGestures { onSidebarReveal() } }
            )
        }
    }
    Row(modifier) {
        if (!isRight) side()
        Column(Modifier.weight(1f).fillMaxHeight()) {
            // The inset is added above headerHeight, so the header box is headerHeight plus the
            // status-bar height.
            Box(Modifier.fillMaxWidth().statusBarsPadding().height(headerHeight)) { header() }
            Box(Modifier.fillMaxWidth().weight(1f), content = content)
        }
        if (isRight) side()
    }
}
