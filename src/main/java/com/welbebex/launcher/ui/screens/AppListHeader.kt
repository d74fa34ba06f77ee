/*
 * Draws the top of the app list: a header card with a title, an entry count and a loading dot, and
 * a search row with a text field and the same count. Both composables keep no state of their own.
 * The caller holds the query text, the filtered count, the loading flag and the focus requester,
 * and passes them in on each recomposition. Edits to the field go back out only through the change
 * callback.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexTypography

@Composable
fun AppListHeader(
    isLoading: Boolean,
    filteredAppsCount: Int
) {
    // The clip comes before the background so the gradient is cut to this uneven shape. The
    // bottom-start corner is not given, so it stays square. The padding comes after the background
    // so the padded margin is painted too.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 32.dp, topEnd = 16.dp, bottomEnd = 16.dp))
            .background(
                Brush.horizontalGradient(
                    colors = listOf(WelbebexColors.orange, WelbebexColors.tangerine)
                )
            )
            .padding(horizontal = 20.dp, vertical = 12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "APPLICATION DATABASE",
                    style = WelbebexTypography.titleMedium,
                    color = WelbebexColors.black,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 2.sp
                )
                // The count is printed exactly as passed, with no singular form: 0 reads "0
                // ENTRIES AVAILABLE" and 1 reads "1 ENTRIES AVAILABLE".
                Text(
                    text = "$filteredAppsCount ENTRIES AVAILABLE",
                    style = WelbebexTypography.labelSmall,
                    color = WelbebexColors.black.copy(alpha = 0.7f),
                    letterSpacing = 1.sp
                )
            }
            // RoundedCornerShape(50) rounds each corner by 50 percent, so this 12dp square becomes
            // a circle. It turns yellow while isLoading is true and blue otherwise.
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .clip(RoundedCornerShape(50))
                    .background(if (isLoading) WelbebexColors.yellow else WelbebexColors.blue)
            )
        }
    }
}

/**
 * The text field is controlled: it shows searchQuery and only forwards each edit through
 * onSearchQueryChange. The caller must pass the new text back in, or typing leaves the field
 * unchanged. A focus request made through searchFocusRequester works only once this composable has
 * been composed with that requester attached.
 */
@Composable
fun SearchBar(
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    searchFocusRequester: FocusRequester,
    filteredAppsCount: Int
) {
    // Three segments share a fixed 48dp height with 8dp gaps: a 24dp violet cap, the field, and an
    // 80dp count box. On a 360dp-wide row, the field gets 360 − 24 − 80 − 16 = 240dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .width(24.dp)
                .fillMaxHeight()
                .clip(RoundedCornerShape(topStart = 24.dp, bottomStart = 24.dp))
                .background(WelbebexColors.violet)
        )

        // weight(1f) gives this box all the width the two fixed-width segments leave. The padding
        // comes after the background, so the dark fill spans the full box and the text is inset
        // 16dp.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .clip(RoundedCornerShape(4.dp))
                .background(WelbebexColors.darkGray)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            BasicTextField(
                value = searchQuery,
                onValueChange = onSearchQueryChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(searchFocusRequester),
                textStyle = WelbebexTypography.titleMedium.copy(
                    color = WelbebexColors.cream,
                    letterSpacing = 1.sp
                ),
                singleLine = true,
                decorationBox = { innerTextField ->
                    Box {
                        // The placeholder shows only while the query is empty. innerTextField is
                        // drawn after it in the same Box, so the cursor sits over the hint.
                        if (searchQuery.isEmpty()) {
                            Text(
                                text = "ENTER SEARCH QUERY...",
                                style = WelbebexTypography.labelMedium,
                                color = WelbebexColors.gray,
                                letterSpacing = 1.sp
                            )
                        }
                        innerTextField()
                    }
                }
            )
        }

        Box(
            modifier = Modifier
                .width(80.dp)
                .fillMaxHeight()
                .clip(RoundedCornerShape(topEnd = 24.dp, bottomEnd = 24.dp))
                .background(WelbebexColors.blue),
            contentAlignment = Alignment.Center
        ) {
            // This repeats the count from AppListHeader, without a label.
            Text(
                text = "$filteredAppsCount",
                style = WelbebexTypography.titleMedium,
                color = WelbebexColors.black,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
