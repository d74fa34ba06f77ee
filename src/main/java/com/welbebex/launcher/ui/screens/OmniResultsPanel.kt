/*
 * Renders the universal search screen, with a single-line query field and a close action above a
 * scrolling list of results grouped by category. OmniSearchScreen owns the query text and passes
 * it down to OmniResultsPanel. The panel waits 300 ms after the last change, calls
 * OmniSearchEngine.search and keeps the returned category map in state. Each category gets a
 * header, then each result is drawn by one of four composables, chosen by its category and by
 * whether it has actions. OmniSearchScreen also tracks whether the app list is loaded and restarts
 * the panel through key once it is, and contact photos and app icons are decoded into bitmaps kept
 * by remember per URI or package name.
 */
package com.welbebex.launcher.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welbebex.launcher.data.AppRepository
import com.welbebex.launcher.data.omni.OmniAction
import com.welbebex.launcher.data.omni.OmniCategory
import com.welbebex.launcher.data.omni.OmniResult
import com.welbebex.launcher.data.omni.OmniSearchEngine
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexTypography
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * The universal search: a query field with a close action above [OmniResultsPanel]. Back closes it
 * too.
 */
@Composable
fun OmniSearchScreen(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The query lives here, not in the panel, so the text field and the results read one value;
    // each keystroke recomposes the panel with the new string and restarts its search effect.
    var query by remember { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }
    val context = LocalContext.current
    // Starts true when the repository already holds a cached app list, so the load below is
    // skipped and the key around the panel never changes.
    var appsLoaded by remember { mutableStateOf(AppRepository.getCachedApps() != null) }

    BackHandler(onBack = onDismiss)

    // Runs once while the screen stays in composition; focus is requested first, so the field is
    // ready for typing before the possibly slow app load finishes.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
        // App results come from the app list's cache; it is filled here if the list never loaded.
        if (!appsLoaded) withContext(Dispatchers.IO) {
            // The state holder passed in is created here and thrown away, so only what the call
            // leaves in the repository is used; it runs on Dispatchers.IO to keep the load off the
            // main thread.
            loadLauncherApps(context, mutableStateOf(emptyList()))
        }
        // When this flips from false to true, key(appsLoaded) below discards the old panel and
        // builds a new one, so its remembered results are reset and the current query is searched
        // again.
        appsLoaded = true
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(WelbebexTheme.colors.background)
            .systemBarsPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            BasicTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(WelbebexTheme.colors.surface)
                    .padding(horizontal = 14.dp, vertical = 12.dp)
                    .focusRequester(focusRequester),
                textStyle = WelbebexTypography.bodyLarge.copy(color = WelbebexTheme.colors.onSurface),
                cursorBrush = SolidColor(WelbebexTheme.colors.primary),
                singleLine = true,
                decorationBox = { innerTextField ->
                    Box {
                        // The hint is drawn in the same Box before innerTextField, so the field
                        // draws on top of it, and it disappears on the first typed character.
                        if (query.isEmpty()) {
                            Text(
                                WelbebexStrings.omniSearchHint,
                                style    = WelbebexTypography.labelSmall,
                                color    = WelbebexColors.gray,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        innerTextField()
                    }
                },
            )
            Spacer(Modifier.width(8.dp))
            // Calls the same onDismiss as the back handler, so both ways of closing behave the
            // same.
            Text(
                WelbebexStrings.close,
                style      = WelbebexTypography.labelMedium,
                color      = WelbebexTheme.colors.primary,
                fontWeight = FontWeight.Bold,
                modifier   = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onDismiss)
                    .padding(12.dp),
            )
        }
        // A query typed before the apps had loaded is searched again once they have.
        key(appsLoaded) { OmniResultsPanel(query, Modifier.weight(1f)) }
    }
}

/**
 * Groups search results by category and renders them in category order.
 *
 * Layout strategy:
 *   - Each category renders an [OmniCategoryHeader] followed by its items.
 *   - CONTACTS: rich card with photo + inline action chips
 *   - MEDIA:    now-playing card with inline action chips
 *   - CALC:     answer card with large text; tapping copies the answer
 *   - Others:   standard [StandardResultRow]
 *
 * The entire panel is scrollable (LazyColumn).
 */
@Composable
fun OmniResultsPanel(
    query: String,
    modifier: Modifier = Modifier,
) {
    // Holds the engine's output keyed by category; it survives query changes and is replaced on
    // each finished search, but it starts empty again when the panel is rebuilt through
    // key(appsLoaded).
    var results by remember { mutableStateOf<Map<OmniCategory, List<OmniResult>>>(emptyMap()) }
    var isSearching by remember { mutableStateOf(false) }
    val context = LocalContext.current

    // Centralized debounced search — runs whenever query changes
    LaunchedEffect(query) {
        // A blank query clears results at once, with no debounce, so emptying the field hides old
        // results immediately; it also ends a search the blank query cancelled.
        if (query.isBlank()) {
            results = emptyMap()
            isSearching = false
            return@LaunchedEffect
        }
        // Typing quickly cancels each pending delay, so only one search runs about 300 ms after
        // the last keystroke. isSearching is set only after the wait, so during it the previous
        // results stay on screen.
        delay(300)
        isSearching = true
        // If the query changes while search is suspended, the effect is cancelled and isSearching
        // stays true until the next run resets it.
        results = OmniSearchEngine.search(query, context)
        isSearching = false
    }

    // imePadding keeps the last rows above the soft keyboard, and the bottom content padding
    // leaves room after the final card.
    LazyColumn(
        modifier = modifier.imePadding(),
        contentPadding = PaddingValues(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Exactly one of three states is shown: the searching label, the no-results message, or
        // the grouped list. A blank query with an empty map matches none of the first two and
        // draws an empty list.
        if (isSearching) {
            item { SearchingIndicator() }
        } else if (results.isEmpty() && query.isNotBlank()) {
            item { NoResults(query) }
        } else for (category in OmniCategory.entries) {
            // Looping over the enum entries, not the map, fixes the category order to declaration
            // order, and categories absent from the map are skipped. Header keys carry the hdr_
            // prefix to keep them apart from result ids. LazyColumn needs every key to be unique,
            // so result ids must not repeat across categories.
            val categoryResults = results[category] ?: continue

            // Category header
            item(key = "hdr_${category.name}") {
                OmniCategoryHeader(category)
            }

            // Results
            items(
                categoryResults,
                key = { it.id },
            ) { result ->
                when {
                    // Calculator uses full-width answer card
                    category == OmniCategory.CALC -> CalcResultCard(result, query)

                    // Contact with inline action chips
                    category == OmniCategory.CONTACTS && result.actions.isNotEmpty() ->
                        ContactResultCard(result)

                    // Media with controls
                    category == OmniCategory.MEDIA && result.actions.isNotEmpty() ->
                        MediaNowPlayingCard(result)

                    // Standard row
                    else -> StandardResultRow(result)
                }
            }
        }
    }
}

// ── Searching / no results ────────────────────────────────────────────────────

@Composable
private fun SearchingIndicator() {
    // Shown only while a search has been started and has not finished, and it uses the AI category
    // colour.
    Text(
        "ARANIYOR...",
        style      = WelbebexTypography.labelMedium,
        color      = OmniCategory.AI.color,
        fontWeight = FontWeight.Bold,
        modifier   = Modifier.padding(vertical = 12.dp),
    )
}

@Composable
private fun NoResults(query: String) {
    // The query is quoted as typed, with no line limit, so a long query wraps onto more lines.
    Text(
        "\"$query\" İÇİN SONUÇ YOK",
        style    = WelbebexTypography.labelMedium,
        color    = WelbebexColors.gray,
        modifier = Modifier.padding(vertical = 12.dp),
    )
}

// ── Category header ───────────────────────────────────────────────────────────

@Composable
private fun OmniCategoryHeader(category: OmniCategory) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A 4 by 18 dp bar in the category colour marks the start of each group.
        Box(
            modifier = Modifier
                .width(4.dp)
                .height(18.dp)
                .background(category.color),
        )
        Spacer(Modifier.width(8.dp))
        Text(
            "── ${category.label}",
            style      = WelbebexTypography.labelMedium,
            color      = category.color,
            fontWeight = FontWeight.Bold,
        )
    }
}

// ── Standard result row ────────────────────────────────────────────────────────

@Composable
private fun StandardResultRow(result: OmniResult) {
    val colors = WelbebexTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(colors.surface)
            .clickable { result.primaryAction() }
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // AppIconMini and Spacer return Unit, which is not null, so the run branch runs only when
        // iconPackage is null. In that case a letter avatar of the same 32 dp size keeps titles
        // aligned.
        result.iconPackage?.let { pkg ->
            AppIconMini(pkg, Modifier.size(32.dp))
            Spacer(Modifier.width(10.dp))
        } ?: run {
            // Colored initial avatar
            InitialAvatar(result.title, result.category.color)
            Spacer(Modifier.width(10.dp))
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = result.title,
                style      = WelbebexTypography.bodyMedium,
                color      = colors.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines   = 1,
                overflow   = TextOverflow.Ellipsis,
            )
            // A blank subtitle is left out, so the title stays alone and centred against the icon.
            if (result.subtitle.isNotBlank()) {
                Text(
                    result.subtitle,
                    style    = WelbebexTypography.labelSmall,
                    color    = WelbebexColors.gray,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The chevron uses the category colour and is not a separate click target; the whole row
        // runs primaryAction.
        Text(
            ">",
            style = WelbebexTypography.labelMedium,
            color = result.category.color
        )
    }
}

// ── Contact result card ────────────────────────────────────────────────────────

@Composable
private fun ContactResultCard(result: OmniResult) {
    val colors = WelbebexTheme.colors
    // The whole card runs primaryAction, but the chips below have their own clickable, which takes
    // the tap first, so tapping a chip runs only that chip's action.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(colors.surface)
            .clickable { result.primaryAction() }
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Top row: photo + name
        Row(verticalAlignment = Alignment.CenterVertically) {
            ContactPhoto(
                photoUri = result.photoUri,
                name     = result.title,
                modifier = Modifier.size(48.dp),
            )
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    result.title,
                    style      = WelbebexTypography.bodyLarge,
                    color      = colors.onSurface,
                    fontWeight = FontWeight.Bold,
                    maxLines   = 1,
                    overflow   = TextOverflow.Ellipsis,
                )
                // Contacts allow two subtitle lines, where standard rows allow one.
                if (result.subtitle.isNotBlank()) {
                    Text(
                        result.subtitle,
                        style    = WelbebexTypography.labelSmall,
                        color    = WelbebexColors.gray,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }

        // Action chips
        if (result.actions.isNotEmpty()) {
            Row(
                modifier             = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment    = Alignment.Top,
            ) {
                // Every chip gets weight 1f, so the chips share the width equally; with three
                // actions, each takes a third of the row minus two 8 dp gaps.
                result.actions.forEach { action ->
                    ActionChip(action, Modifier.weight(1f))
                }
            }
        }
    }
}

// ── Contact photo ─────────────────────────────────────────────────────────────

@Composable
private fun ContactPhoto(photoUri: String?, name: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Decoding happens inside remember during composition, once per photoUri. A parse or
    // permission failure, a null stream or data that BitmapFactory cannot decode all leave the
    // bitmap null, which selects the letter fallback.
    val bitmap = remember(photoUri) {
        if (photoUri == null) null else try {
            val uri = android.net.Uri.parse(photoUri)
            val inputStream = context.contentResolver.openInputStream(uri)
            inputStream?.use { android.graphics.BitmapFactory.decodeStream(it) }
        } catch (_: Exception) { null }
    }

    if (bitmap != null) {
        Image(
            bitmap             = bitmap.asImageBitmap(),
            contentDescription = name,
            modifier           = modifier.clip(CircleShape),
            contentScale       = ContentScale.Crop,
        )
    } else {
        // Fallback: colored initial circle
        Box(
            modifier = modifier
                .clip(CircleShape)
                .background(OmniCategory.CONTACTS.color.copy(alpha = 0.3f)),
            contentAlignment = Alignment.Center,
        ) {
            // take(1) on an empty name gives an empty string, so the circle is drawn without a
            // letter and nothing fails.
            Text(
                name.take(1).uppercase(),
                style      = WelbebexTypography.titleLarge,
                color      = OmniCategory.CONTACTS.color,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

// ── Media now-playing card ─────────────────────────────────────────────────────

@Composable
private fun MediaNowPlayingCard(result: OmniResult) {
    val colors = WelbebexTheme.colors
    // The accent comes from the MEDIA category colour and is used for the border, the placeholder
    // and the subtitle.
    val spotifyGreen = OmniCategory.MEDIA.color

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(colors.surface)
            .border(1.dp, spotifyGreen.copy(alpha = 0.5f), RoundedCornerShape(10.dp))
            .clickable { result.primaryAction() }
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // AppIconMini returns Unit, so the note placeholder Box after ?: is drawn only when
        // iconPackage is null; both are 48 dp, so the text column starts at the same place.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // App icon, or a note placeholder when there is none
            result.iconPackage?.let { pkg ->
                AppIconMini(pkg, Modifier.size(48.dp))
            } ?: Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(spotifyGreen.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center,
            ) {
                Text("♪", color = spotifyGreen, fontSize = 24.sp)
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(result.title,
                    style      = WelbebexTypography.bodyLarge,
                    color      = colors.onSurface,
                    fontWeight = FontWeight.Bold,
                    maxLines   = 1, overflow = TextOverflow.Ellipsis)
                // Unlike the other cards, the subtitle is drawn even when blank, so the title
                // keeps the same position in every media card.
                Text(result.subtitle,
                    style    = WelbebexTypography.labelSmall,
                    color    = spotifyGreen,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }

        // Media control chips
        if (result.actions.isNotEmpty()) {
            Row(
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment     = Alignment.Top,
            ) {
                result.actions.forEach { action ->
                    ActionChip(action, Modifier.weight(1f))
                }
            }
        }
    }
}

// ── Calculator result card ─────────────────────────────────────────────────────

@Composable
private fun CalcResultCard(result: OmniResult, query: String) {
    val colors = WelbebexTheme.colors
    val context = LocalContext.current

    // Keeps the text after the last "= ", for example a title of "12 / 4 = 3" gives "3"; if the
    // title has no "= ", substringAfterLast returns the whole title.
    val resultValue = result.title.substringAfterLast("= ").trim()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(colors.surface)
            .border(1.dp, OmniCategory.CALC.color.copy(alpha = 0.3f), RoundedCornerShape(10.dp))
            .clickable {
                // A tap on any part of the card copies only resultValue, labelled "result", to the
                // clipboard; this card shows no confirmation.
                val cm = context.getSystemService(android.content.Context.CLIPBOARD_SERVICE)
                    as android.content.ClipboardManager
                cm.setPrimaryClip(
                    android.content.ClipData.newPlainText("result", resultValue)
                )
            }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // The raw query is shown above the answer as the expression that was evaluated.
            Text(
                query,
                style = WelbebexTypography.labelSmall,
                color = OmniCategory.CALC.color.copy(alpha = 0.7f),
            )
            Text(
                "= $resultValue",
                style      = WelbebexTypography.titleLarge,
                color      = OmniCategory.CALC.color,
                fontWeight = FontWeight.Bold,
            )
        }
        // Copy hint
        Text(
            "KOPYALA",
            style = WelbebexTypography.labelSmall,
            color = OmniCategory.CALC.color,
            fontWeight = FontWeight.Bold,
        )
    }
}

// ── Action chip ───────────────────────────────────────────────────────────────

@Composable
private fun ActionChip(action: OmniAction, modifier: Modifier = Modifier) {
    val colors = WelbebexTheme.colors
    // The modifier from the caller, carrying the row weight, is applied first, so clipping,
    // background and padding happen inside the width given to the chip.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(colors.surfaceBright)
            .clickable { action.onClick() }
            .padding(horizontal = 8.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // One line and no overflow setting, so a label wider than its chip is cut off without an
        // ellipsis.
        Text(
            action.label,
            style      = WelbebexTypography.labelSmall,
            color      = action.color,
            fontWeight = FontWeight.Bold,
            maxLines   = 1,
        )
    }
}

// ── Helpers ────────────────────────────────────────────────────────────────────

@Composable
private fun InitialAvatar(title: String, color: Color) {
    // Same 32 dp size and 6 dp corners as AppIconMini in the standard row, so rows with and
    // without an icon line up.
    Box(
        modifier         = Modifier
            .size(32.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(color.copy(alpha = 0.2f)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            title.take(1).uppercase(),
            style      = WelbebexTypography.labelLarge,
            color      = color,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun AppIconMini(packageName: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val bmp = remember(packageName) {
        try {
            // getApplicationIcon throws for an unknown package, which the catch turns into null
            // and the grey placeholder. Drawables with no intrinsic size report -1, and
            // createBitmap rejects sizes below 1, which is why both sides are raised to at least
            // 1.
            context.packageManager.getApplicationIcon(packageName).let { d ->
                val b = android.graphics.Bitmap.createBitmap(
                    d.intrinsicWidth.coerceAtLeast(1),
                    d.intrinsicHeight.coerceAtLeast(1),
                    android.graphics.Bitmap.Config.ARGB_8888,
                )
                val c = android.graphics.Canvas(b)
                // A drawable's bounds start empty, so without setBounds nothing would be painted;
                // stretching it to the canvas fills the whole bitmap.
                d.setBounds(0, 0, c.width, c.height)
                d.draw(c)
                b
            }
        } catch (_: Exception) { null }
    }
    if (bmp != null) {
        Image(
            bitmap             = bmp.asImageBitmap(),
            contentDescription = packageName,
            modifier           = modifier.clip(RoundedCornerShape(6.dp))
        )
    } else {
        // The placeholder takes the same modifier and size as the image, so a missing icon does
        // not shift the row layout.
        Box(
            modifier = modifier
                .clip(RoundedCornerShape(6.dp))
                .background(WelbebexTheme.colors.surfaceBright)
        )
    }
}
