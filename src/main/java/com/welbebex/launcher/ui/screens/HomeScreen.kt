/*
 * Builds a launcher home screen: a six-column card grid inside a scaffold that has a header and a
 * sidebar, plus a full-screen background image, an edit mode, a settings panel and a tap-to-hide
 * overlay. The card list belongs to HomeViewModel. This screen changes it in place and then calls
 * saveLayout, using resolveMove and settleCards to keep grid positions free of overlaps. Drag,
 * resize and dialog state are MutableStates held here and passed down to HomeScreenGridContent, so
 * the grid and this screen read and write the same values. Sidebar buttons launch other apps
 * through intents, and each tap first goes through triggerSidebarReveal, which keeps a collapsible
 * sidebar open for five seconds after the latest interaction.
 */
package com.welbebex.launcher.ui.screens

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.services.MediaState
import com.welbebex.launcher.services.WeatherLocationProvider
import com.welbebex.launcher.ui.components.WelbebexAnomalyOverlay
import com.welbebex.launcher.ui.components.WelbebexScaffold
import com.welbebex.launcher.ui.components.WelbebexSidebar
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexTypography
import com.welbebex.launcher.util.AlazSignature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * Width of the grid in cells; resolveMove uses it as its default right-hand bound, and HomeScreen
 * passes it to the grid content.
 */
private const val GRID_COLS     = 6

private fun colSpan(card: CardConfig)  = card.gridSpanX
private fun rowSpan(card: CardConfig)  = card.gridSpanY
/**
 * Area of a card in cells, for example 6 for a card that is 2 columns wide and 3 rows tall.
 */
private fun cardWeight(card: CardConfig) = card.gridSpanX * card.gridSpanY

// ── Collision resolution ───────────────────────────────────────────────────────
//
// Enumerates all grid cells (col, row) occupied by a card.
private fun cellsOf(col: Int, row: Int, cs: Int, rs: Int): Set<Pair<Int, Int>> =
    (col until col + cs).flatMap { c ->
        (row until row + rs).map { r -> Pair(c, r) }
    }.toSet()

// Places [moving] at (targetCol, targetRow) and pushes overlapping cards down to
// just below the card they collide with, for at most 40 passes.
//
// Returns null if the placement is out of bounds.
internal fun resolveMove(
    moving: CardConfig,
    targetCol: Int,
    targetRow: Int,
    all: List<CardConfig>,
    gcols: Int = GRID_COLS
): List<CardConfig>? {
    // A card's width decides which start columns are legal: on 6 columns a 2-wide card may start
    // at columns 0 to 4, while targetCol 5 gives 5 + 2 = 7 > 6 and so null.
    val cs = colSpan(moving)
    // Only the left, right and top edges are checked; rows have no upper limit, so placing a card
    // or pushing one down can always make the grid taller.
    if (targetCol < 0 || targetCol + cs > gcols || targetRow < 0) return null

    // Builds a new list in the input order, in which only the moving card gets its target cell and
    // is marked as placed; every other card keeps its current position until a collision pushes
    // it.
    val result  = all.map { if (it.id == moving.id) it.copy(gridCol = targetCol, gridRow = targetRow, gridInitialized = true) else it }.toMutableList()
    // The tie-break below compares against this id, so the moved card wins every collision and
    // never gets pushed itself.
    val placedId = moving.id
    // again is set after each push so that the whole list is scanned once more; safety counts
    // passes, and after 40 passes any overlaps still present are returned as they are.
    var again    = true
    var safety   = 0

    // Each pass makes at most one push and then restarts the scan from the first pair, because
    // that push can create a new overlap anywhere in the list.
    while (again && safety < 40) {
        again = false; safety++
        outer@ for (i in result.indices) {
            // Skipping i >= j checks each unordered pair only once.
            for (j in result.indices) {
                if (i >= j) continue
                val a = result[i]; val b = result[j]
                // Hidden cards take part in no collision, so they keep their positions even when a
                // visible card covers them.
                if (!a.isVisible || !b.isVisible) continue
                // Cards overlap when they share at least one cell; for example, a 2x2 card at
                // (0,0) covers (0,0), (1,0), (0,1) and (1,1), so a 1x1 card at (1,1) collides with
                // it.
                if (cellsOf(a.gridCol, a.gridRow, colSpan(a), rowSpan(a))
                        .intersect(cellsOf(b.gridCol, b.gridRow, colSpan(b), rowSpan(b))).isEmpty()) continue
                // The moved card stays put; otherwise the upper card stays and the other is pushed below it.
                val (card, ci) = when {
                    // The first value in each pair is the card that stays and the second is the
                    // index of the card that gets pushed; when the rows are equal, the card
                    // earlier in the list stays.
                    a.id == placedId -> Pair(a, j)
                    b.id == placedId -> Pair(b, i)
                    a.gridRow <= b.gridRow -> Pair(a, j)
                    else -> Pair(b, i)
                }
                // Only the row changes: a card staying at row 2 with a row span of 3 sends the
                // other card to row 5 in the same column, where it may hit a third card on a later
                // pass.
                result[ci] = result[ci].copy(gridRow = card.gridRow + rowSpan(card))
                again = true
                // The scan is left right away, because the pair loop would otherwise go on reading
                // positions from before this push.
                break@outer
            }
        }
    }
    // Cards keep their list order; only gridCol, gridRow and gridInitialized can differ from the
    // input.
    return result
}

// Compacts visible, initialized cards upward: each card, taken top-to-bottom,
// moves to the first row where its cells are not yet occupied.
internal fun settleCards(cards: List<CardConfig>): List<CardConfig> {
    // Hidden cards and cards not yet placed keep their rows and claim no cells, so visible cards
    // can settle onto cells they sit on.
    val result   = cards.toMutableList()
    // Grows as each card is placed, holding every cell claimed so far.
    val occupied = mutableSetOf<Pair<Int, Int>>()

    // Process cards in ascending row order so upper cards claim rows first.
    val order = result.indices
        .filter { result[it].isVisible && result[it].gridInitialized }
        .sortedWith(compareBy({ result[it].gridRow }, { result[it].gridCol }))

    // Sorting by row and then by column means that when two cards want the same cell, the one that
    // was higher, or further left on the same row, keeps it.
    for (idx in order) {
        val card = result[idx]
        val cs = colSpan(card); val rs = rowSpan(card)
        var row = 0
        // The search always starts at row 0, so a card moves up into any gap, and it moves down
        // only when its rows are already taken. For example, with a 1x2 card A at column 0, row 0
        // and a 1x1 card B at column 0, row 1, A keeps rows 0 and 1, and B tries row 0, then row
        // 1, then lands on row 2.
        while (cellsOf(card.gridCol, row, cs, rs).any { it in occupied }) row++
        result[idx] = card.copy(gridRow = row)
        // The cells are claimed at the row just chosen, in the card's unchanged column, so later
        // cards in the order work around them.
        cellsOf(card.gridCol, row, cs, rs).forEach { occupied.add(it) }
    }
    return result
}

/**
 * Composable for the whole home screen. It keeps screen-local state in remembered MutableStates,
 * reads preferences on every recomposition, and mutates the ViewModel's card list only together
 * with a saveLayout call.
 */
@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    onSettingsClick: () -> Unit = {},
    onAppsClick: () -> Unit = {},
    onDriveModeClick: () -> Unit = {},
    onSearchClick: () -> Unit = {},
    onOpenEngineering: ((String) -> Unit)? = null,
    // The settings panel's state; MainActivityContent hands in its own, so others can open the panel.
    showControls: MutableState<Boolean> = remember { mutableStateOf(false) },
    // Engineering paneli açıldığında hangi bölümün gösterileceğini belirler
    engineeringInitialSection: MutableState<String> = remember { mutableStateOf("INTERFACE") },
    // The settings panel's "?" button opens the tutorial again.
    onShowTutorial: () -> Unit = {}
) {
    val context = LocalContext.current
    // remember keeps one preferences object across recompositions, so the values read from it
    // below come from the same instance every time.
    val userPrefs = remember { UserPreferences.getInstance(context) }
    
    // Easter egg
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once when the screen enters composition, using the language
        // stored at that moment.
        AlazSignature.triggerRandomly(userPrefs.appLanguage)
    }

    val cardHeight = 80.dp
    LaunchedEffect(Unit) {
        // Also keyed on Unit, so the string language is set once per entry; a later change to
        // appLanguage does not run this again while the screen stays composed.
        WelbebexStrings.setLanguage(userPrefs.appLanguage)
    }
    
    // The media flows are kept as State objects and passed down unread, so only the grid content
    // that reads them recomposes; weatherData is read through a delegate, so a weather update
    // recomposes this whole function.
    val currentTrack = com.welbebex.launcher.services.MediaState.currentTrack.collectAsState()
    val isMediaPlaying = com.welbebex.launcher.services.MediaState.isPlaying.collectAsState()
    val weatherData by com.welbebex.launcher.services.WeatherLocationProvider.weatherData.collectAsState()
    
    // Turned on by a long press on the grid and by the panel's edit-layout action, and turned off
    // by DONE; it hides the all-apps handle and turns off the flick-up gesture.
    val isEditMode = remember { mutableStateOf(false) }

    // Drag state
    val draggingCard = remember { mutableStateOf<CardConfig?>(null) }
    // The dragged card and its pixel offset are shared with HomeScreenGridContent, which writes
    // them; a dropCol or dropRow of -1 means there is no drop target.
    val dragOffsetX = remember { mutableFloatStateOf(0f) }  // pixel offset during drag
    val dragOffsetY = remember { mutableFloatStateOf(0f) }
    val dropCol = remember { mutableIntStateOf(-1) }
    val dropRow = remember { mutableIntStateOf(-1) }

    // Resize state
    val resizingCard = remember { mutableStateOf<CardConfig?>(null) }
    // Resize state follows the same pattern: raw drag distance in pixels, plus preview spans that
    // are null when no preview is showing.
    val resizeDragX = remember { mutableFloatStateOf(0f) }
    val resizeDragY = remember { mutableFloatStateOf(0f) }
    val resizePreviewSpanX = remember { mutableStateOf<Int?>(null) }
    val resizePreviewSpanY = remember { mutableStateOf<Int?>(null) }

    // CardSettingsDialog yönetimi
    // Hangi card için açıldığını tutar — null ise dialog kapalı.
    val showSidebarSwipeEditor = remember { mutableStateOf(false) }
    // Holds the list index, not the card id, of the card whose settings dialog is open; null means
    // the dialog is closed.
    val editingSwipesForIndex = remember { mutableStateOf<Int?>(null) }
    // Opens AddCardDialog while true.
    val showAddCardDialog = remember { mutableStateOf(false) }
    // True only for the five-second window started by triggerSidebarReveal.
    val isSidebarTemporarilyVisible = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Holds the pending hide timer, so a new reveal can cancel the old timer before starting
    // another.
    val sidebarVisibilityJob = remember { mutableStateOf<Job?>(null) }

    // Flaş kontrolü
    val isFlashlightOn = remember { mutableStateOf(false) }
    // Fetched on every recomposition; the flashlight toggle uses it to find a camera and set its
    // torch mode.
    val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    // ViewModel — kart listesini yöneten asıl state burada.
    val viewModel: HomeViewModel = viewModel()
    // The ViewModel's list is changed in place throughout this function, and each change is
    // followed by viewModel.saveLayout() or a ViewModel call.
    val cards = viewModel.cardList
    
    // Arka plan resmi
    // homeBgBitmap — disk I/O sonucunu önbelleğe alır; LaunchedEffect her URI
    // değişiminde yeni bir bitmap yükler ve bir öncekini bellekten atar.
    val haptic = androidx.compose.ui.platform.LocalHapticFeedback.current
    // Holds the decoded background image; it stays null until a load succeeds.
    val homeBgBitmap = remember { mutableStateOf<androidx.compose.ui.graphics.ImageBitmap?>(null) }
    // Read on every recomposition and used as the effect key, so the image reloads only when the
    // stored URI string changes.
    val homeBackgroundUri = userPrefs.homeBackgroundUri
    // Reload whenever the stored URI changes. A failed open or decode, or a blank URI, leaves the
    // background empty.
    LaunchedEffect(homeBackgroundUri) {
        // The previous bitmap is captured before it is replaced, so it is recycled only after the
        // new value has been assigned.
        val oldBitmap = homeBgBitmap.value
        // Opening and decoding run on the IO dispatcher, off the main thread.
        homeBgBitmap.value = withContext(Dispatchers.IO) {
            // The preference is read again here instead of using the effect key.
            val uriString = userPrefs.homeBackgroundUri
            if (uriString.isNotBlank()) {
                try {
                    val uri = Uri.parse(uriString)
                    // A null stream from openInputStream, or a null result from decodeStream on
                    // data that cannot be decoded, makes the result null and clears the
                    // background.
                    context.contentResolver.openInputStream(uri)?.use { stream ->
                        BitmapFactory.decodeStream(stream)?.asImageBitmap()
                    }
                } catch (e: Exception) { null }
            } else null
        }
        // Bellek kaçağını önlemek için eski bitmap'i manuel olarak yok et.
        oldBitmap?.let { bmp ->
            try { bmp.asAndroidBitmap()?.recycle() } catch (_: Exception) {}
        }
    }
    
    // Hızlı yukarı kaydırmada uygulama çekmecesini açan hareket dinleyici
    val nestedScrollConnection = remember {
        // Watches flings on the scrolling column and opens the app drawer on a fast upward flick.
        object : NestedScrollConnection {
            override suspend fun onPreFling(available: Velocity): Velocity {
                // A negative y velocity means an upward fling; for example, -900 px/s opens the
                // drawer, while -400 px/s only scrolls. The gesture is off in edit mode.
                if (!isEditMode.value && available.y < -600f) { // Hızlı üste kaydırma (Flick up)
                    onAppsClick()
                }
                // The super call's result is returned instead of the velocity, so the fling is not
                // consumed and the column still scrolls.
                return super.onPreFling(available)
            }
        }
    }
    
    // Local shorthand that binds this screen's preferences, scope and sidebar state to the
    // top-level function below.
    fun triggerSidebarReveal() =
        com.welbebex.launcher.ui.screens.triggerSidebarReveal(userPrefs, scope, isSidebarTemporarilyVisible, sidebarVisibilityJob)
    
    // The new card is added at the end of the list. If it is not yet placed on the grid, the
    // placement block inside the column places it during the next composition.
    if (showAddCardDialog.value) {
        AddCardDialog(
            onDismiss = { showAddCardDialog.value = false },
            onAddCard = { newCard ->
                cards.add(newCard)
                viewModel.saveLayout()
                showAddCardDialog.value = false
            }
        )
    }

    // Looks the card up by the stored index each time the dialog recomposes.
    editingSwipesForIndex.value?.let { index ->
        val card = cards[index]
        // Saving replaces the card at the same index and then saves the layout.
        CardSettingsDialog(
            card = card,
            onDismiss = { editingSwipesForIndex.value = null },
            onSave = { updatedCard ->
                cards[index] = updatedCard
                viewModel.saveLayout()
                editingSwipesForIndex.value = null
            }
        )
    }

    // Edit mode overlay
    if (isEditMode.value) {
        // Add card button overlay
        Box(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(10f)
                .padding(bottom = 32.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                // ADD opens the add-card dialog; that dialog's callback does the insert and the
                // save.
                Button(
                    onClick = { showAddCardDialog.value = true },
                    colors = ButtonDefaults.buttonColors(containerColor = WelbebexColors.gold)
                ) {
                    Text("ADD")
                }
                // DONE only clears the edit flag; it saves nothing.
                Button(
                    onClick = { isEditMode.value = false },
                    colors = ButtonDefaults.buttonColors(containerColor = WelbebexColors.red)
                ) {
                    Text("DONE")
                }
            }
        }
    }

    // Remembered on userPrefs and scope. The handler is also used as a pointerInput key, so a new
    // handler restarts the drag detection.
    val sidebarRevealDrag = remember(userPrefs, scope) {
        SidebarRevealDragHandler(userPrefs, scope, isSidebarTemporarilyVisible, sidebarVisibilityJob)
    }
    // The sidebar is expanded when it is pinned, meaning visible and not collapsible, or while the
    // five-second reveal is active; for example, with collapsible set, it shows only during that
    // window.
    val actualSidebarCollapsed = !((userPrefs.isSidebarVisible && !userPrefs.sidebarCollapsible) || isSidebarTemporarilyVisible.value)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(WelbebexTheme.colors.background)
            .pointerInput(userPrefs.sidebarPosition) {
                // Any tap on the background reveals the sidebar; because of the sidebarPosition
                // key, the detector restarts when the sidebar changes sides.
                detectTapGestures { triggerSidebarReveal() }
            }
            // A fast drag away from the sidebar's edge reveals it too.
            .pointerInput(userPrefs.sidebarPosition, sidebarRevealDrag),
        contentAlignment = Alignment.TopStart
    ) {
        // Arka Plan Resmi
        if (homeBgBitmap.value != null) {
            // Drawn first in the Box, so it sits below the scaffold. Crop fills the screen and
            // cuts off the parts that do not fit.
            androidx.compose.foundation.Image(
                bitmap = homeBgBitmap.value!!,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = androidx.compose.ui.layout.ContentScale.Crop
            )
        }

        // Each sidebar callback first calls triggerSidebarReveal, which restarts the sidebar's
        // five-second visibility window.
        WelbebexScaffold(
            modifier = modifier.fillMaxSize(),
            sidebarWidth = userPrefs.sidebarWidthDp.dp,
            sidebarPosition = userPrefs.sidebarPosition,
            headerHeight = 100.dp,
            sidebarPeekVisible = userPrefs.sidebarPeekVisible,
            sidebarCollapsed = actualSidebarCollapsed,
            onSidebarReveal = { triggerSidebarReveal() },
            header = {
                WelbebexHeader(weatherData) { showControls.value = true }
            },
            sidebar = {
                WelbebexSidebar(
                    modifier = Modifier.fillMaxHeight(),
                    width = userPrefs.sidebarWidthDp.dp,
                    visibleWidgets = userPrefs.sidebarWidgets + "PAYMENT",
                    cleanMode = userPrefs.cleanMode,
                    onSettingsClick = {
                        triggerSidebarReveal()
                        try {
                            // Opens the system settings in a new task; if no activity can take the
                            // intent, a toast is shown instead.
                            val intent = android.content.Intent(android.provider.Settings.ACTION_SETTINGS)
                            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            android.widget.Toast.makeText(context, "SYSTEM SETTINGS OFFLINE", android.widget.Toast.LENGTH_SHORT).show()
                        }
                    },
                    onAppsClick = { triggerSidebarReveal(); onAppsClick() },
                    onSearchClick = { triggerSidebarReveal(); onSearchClick() },
                    onCtrlClick = { triggerSidebarReveal(); showControls.value = true },
                    onDriveModeClick = { triggerSidebarReveal(); onDriveModeClick() },
                    onNavClick = {
                        triggerSidebarReveal()
                        try {
                            // First tries a launch intent for the package named in the string;
                            // null means that package has no launcher activity on the device.
                            val mapIntent = context.packageManager.getLaunchIntentForPackage("com.google.android.apps.maps")
                            if (mapIntent != null) {
                                mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(mapIntent)
                            } else {
                                // Falls back to a geo: URI, which any installed map handler may
                                // open.
                                val geoIntent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"))
                                geoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(geoIntent)
                            }
                        } catch (e: Exception) {
                            // Shown when neither intent finds an activity.
                            Toast.makeText(context, "MAPS NOT FOUND", Toast.LENGTH_SHORT).show()
                        }
                    },
                    onFilesClick = {
                        triggerSidebarReveal()
                        try {
                            // Asks through a chooser for any openable file of any MIME type.
                            val intent = Intent(Intent.ACTION_GET_CONTENT)
                            intent.type = "*/*"
                            intent.addCategory(Intent.CATEGORY_OPENABLE)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(Intent.createChooser(intent, "OPEN FILES"))
                        } catch (e: Exception) {
                            try {
                                // Second attempt if the chooser cannot start: views the root of
                                // primary external storage as a folder.
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.setDataAndType(
                                    Uri.parse("content://com.android.externalstorage.documents/root/primary"),
                                    "resource/folder"
                                )
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(intent)
                            } catch (e1: Exception) {
                                // Shown only when both the chooser and the folder view fail.
                                Toast.makeText(context, "FILES OFFLINE", Toast.LENGTH_SHORT).show()
                            }
                        }
                    },
                    onPaymentClick = {
                        triggerSidebarReveal()
                        try {
                            // ifBlank supplies a fixed package name when no payment app has been
                            // set.
                            val pkg = userPrefs.paymentAppPackage.ifBlank { "com.garanti.cepsumesi" }
                            // The launch intent is null when the package is not installed or has
                            // no launcher activity.
                            val intent = context.packageManager.getLaunchIntentForPackage(pkg)?.apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            if (intent != null) {
                                context.startActivity(intent)
                            } else {
                                // In that case, opens the package's page through a market: URI.
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")).apply {
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                })
                            }
                        } catch (e: Exception) {
                            // Reached when no activity can handle even the market link.
                            Toast.makeText(context, "PAYMENT APP OFFLINE", Toast.LENGTH_SHORT).show()
                        }
                    },
                    swipeActions = userPrefs.sidebarSwipeActions,
                    onSwipeAction = { pkg ->
                        triggerSidebarReveal()
                        try {
                            // A blank package means the swipe has no action; an unknown package
                            // gives a null intent and is skipped without a message.
                            if (pkg.isNotBlank()) {
                                val intent = context.packageManager.getLaunchIntentForPackage(pkg)
                                intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                if (intent != null) {
                                    context.startActivity(intent)
                                }
                            }
                        } catch (_: Exception) {}
                    }
                )
            }
        ) {

            // nestedScroll sits outside verticalScroll in the modifier chain, so the connection
            // above receives this column's pre-fling events.
            Column(modifier = Modifier
                .fillMaxSize()
                .zIndex(10f)
                .nestedScroll(nestedScrollConnection)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 64.dp) // Floating bar için boşluk bırak
            ) {
                // Row height of the grid in dp, taken from preferences on every recomposition.
                val CELL_H = userPrefs.gridCellSizeDp.dp

                // Grid konumu henüz atanmamış kartları alt alta yerleştir ve kaydet.
                if (cards.any { !it.gridInitialized }) {
                    // Cards with no grid position get column-unchanged, row index*2, so card 0
                    // lands on row 0, card 1 on row 2, card 2 on row 4. Visible and hidden cards
                    // both take a row by list index. A card taller than two rows would reach into
                    // the next one's, so the grid is settled, which leaves no two cards overlapping.
                    cards.forEachIndexed { index, card ->
                        if (!card.gridInitialized) {
                            // Only gridRow and gridInitialized change; the card keeps its stored
                            // column.
                            cards[index] = card.copy(
                                gridRow = index * 2,
                                gridInitialized = true
                            )
                        }
                    }
                    // Settling compacts every visible card, not just the new ones, and the list is
                    // then replaced as a whole through clear and addAll.
                    settleCards(cards.toList()).let { cards.clear(); cards.addAll(it) }
                    // Saving the placed cards means that on the next composition no card is
                    // unplaced, so this block does not run again.
                    viewModel.saveLayout()
                }

                // The highest row any visible card reaches, for example 6 for a card at row 4 with
                // a row span of 2, or 10 when no card is visible.
                val maxRow by remember {
                    derivedStateOf {
                        cards.filter { it.isVisible }
                            .maxOfOrNull { it.gridRow + it.gridSpanY } ?: 10
                    }
                }

                // The grid is four rows taller than its lowest card, so there is room to drop
                // cards below; for example, maxRow 6 with 80 dp cells gives 800 dp. A long press
                // anywhere in it gives haptic feedback and enters edit mode.
                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height((maxRow + 4) * CELL_H)
                        .pointerInput(Unit) {
                            // Uzun basış düzenleme modunu açar
                            detectTapGestures(onLongPress = {
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                isEditMode.value = true
                            })
                        }
                ) {
                    // The cards, the drag and resize ghosts and the resize handles.
                    HomeScreenGridContent(
                        gridCols = GRID_COLS,
                        cellHeight = CELL_H,
                        cardList = cards,
                        resizingCard = resizingCard,
                        resizePreviewSpanX = resizePreviewSpanX,
                        resizePreviewSpanY = resizePreviewSpanY,
                        draggingCard = draggingCard,
                        dropCol = dropCol,
                        dropRow = dropRow,
                        viewModel = viewModel,
                        context = context,
                        onAppsClick = onAppsClick,
                        haptics = haptic,
                        isEditMode = isEditMode,
                        dragOffsetX = dragOffsetX,
                        dragOffsetY = dragOffsetY,
                        currentTrack = currentTrack,
                        isPlaying = isMediaPlaying,
                        editingSwipesForIndex = editingSwipesForIndex,
                        resizeDragX = resizeDragX,
                        resizeDragY = resizeDragY,
                    )
                }
                
                Spacer(modifier = Modifier.height(16.dp))
            }

            // The handle exists only outside edit mode, so it cannot catch drags meant for cards.
            if (!isEditMode.value) {
                // All Apps handle
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .align(Alignment.BottomCenter)
                        .zIndex(20f) // Ensure it's above everything
                        .pointerInput(Unit) {
                            // Only upward movement, which has a negative dragAmount, is consumed
                            // and opens the drawer; downward drags are ignored.
                            detectVerticalDragGestures { change, dragAmount ->
                                if (dragAmount < 0f) {
                                    change.consume()
                                    onAppsClick()
                                }
                            }
                        }
                        .clickable { onAppsClick() },
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Small rounded bar drawn above the label as a grab handle.
                        Box(
                            modifier = Modifier
                                .width(40.dp)
                                .height(4.dp)
                                .clip(RoundedCornerShape(2.dp))
                                .background(WelbebexColors.orange.copy(alpha = 0.6f))
                        )
                        Text(
                            "ALL APPS",
                            color = WelbebexColors.orange.copy(alpha = 0.7f),
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 2.sp,
                            style = WelbebexTypography.labelSmall
                        )
                    }
                }
            }
        }

        // The back handler exists only while the panel is shown, so back closes the panel instead
        // of leaving the home screen.
        if (showControls.value) {
            BackHandler {
                showControls.value = false
            }

            // Wi-Fi and Bluetooth are always passed as enabled, and their toggles only open the
            // matching system settings screens.
            WelbebexEngineeringPanel(
                onDismiss = { showControls.value = false },
                wifiEnabled = true,
                onWifiToggle = {
                    context.startActivity(Intent(android.provider.Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                },
                bluetoothEnabled = true,
                onBluetoothToggle = {
                    context.startActivity(Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                },
                flashlightEnabled = isFlashlightOn.value,
                onFlashlightToggle = {
                    try {
                        // Uses the first camera id the manager lists; if there are no cameras, the
                        // tap does nothing.
                        val cameraId = cameraManager.cameraIdList.firstOrNull()
                        if (cameraId != null) {
                            // The stored flag flips only after setTorchMode returns; if that call
                            // throws, the flag keeps its old value and a toast is shown.
                            val newState = !isFlashlightOn.value
                            cameraManager.setTorchMode(cameraId, newState)
                            isFlashlightOn.value = newState
                        }
                    } catch (e: Exception) {
                        Toast.makeText(context, "FLASHLIGHT OFFLINE", Toast.LENGTH_SHORT).show()
                    }
                },
                onSystemSettingsClick = {
                    context.startActivity(Intent(android.provider.Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                },
                onWallpaperClick = {
                    context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SET_WALLPAPER), WelbebexStrings.wallpaperChooser))
                },
                onEditLayoutClick = {
                    showControls.value = false
                    isEditMode.value = true
                },
                sidebarPosition = userPrefs.sidebarPosition,
                onToggleSidebarPosition = { 
                    userPrefs.updateSidebarPosition(if (userPrefs.sidebarPosition == "LEFT") "RIGHT" else "LEFT")
                },
                cleanMode = userPrefs.cleanMode,
                onToggleCleanMode = { userPrefs.toggleCleanMode(it) },
                hourlyTheme = userPrefs.hourlyTheme,
                onToggleHourlyTheme = { userPrefs.toggleHourlyTheme(it) },
                selectedTheme = userPrefs.selectedTheme,
                onThemeChange = { userPrefs.updateSelectedTheme(it) },
                paymentAppPackage = userPrefs.paymentAppPackage,
                onPaymentAppChange = { userPrefs.updatePaymentApp(it) },
                sidebarWidgets = userPrefs.sidebarWidgets,
                onToggleSidebarWidget = { type, path -> userPrefs.toggleSidebarWidget(type, path) },
                onLoadPreset = { preset ->
                    cards.clear()
                    cards.addAll(preset)
                    viewModel.loadPreset(preset)
                },
                onResetLayout = {
                    viewModel.resetLayout()
                },
                sidebarSwipeActions = userPrefs.sidebarSwipeActions,
                onUpdateSwipeAction = { wk, d, p -> userPrefs.updateSidebarSwipeAction(wk, d, p) },
                currentLayout = cards.toList(),
                initialSection = engineeringInitialSection.value,
                onShowTutorial = onShowTutorial
            )
        }

        // Drawn after the panel, so it appears above the panel and the grid.
        WelbebexAnomalyOverlay()

        // Easter egg visual effect
        if (AlazSignature.isVisible) {
            // Added last in the Box, so while it is shown it covers every other layer, the panel
            // included.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    // A tap anywhere hides the overlay; while it is shown, taps do not reach the
                    // home grid below.
                    .pointerInput(Unit, TapToHideHandler)
                    .background(Color.Black.copy(alpha = 0.7f))
                    .padding(32.dp),
                contentAlignment = Alignment.BottomCenter
            ) {
                Column(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(WelbebexColors.orange.copy(alpha = 0.15f))
                        .border(1.dp, WelbebexColors.orange.copy(alpha = 0.3f), RoundedCornerShape(16.dp))
                        .padding(horizontal = 24.dp, vertical = 12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        text = "KESTREL PROTOCOL ACTIVATED",
                        color = WelbebexColors.orange,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 2.sp,
                        style = WelbebexTypography.labelSmall
                    )
                    // The current quote is shown in upper case below the fixed heading.
                    Text(
                        text = AlazSignature.currentQuote.uppercase(),
                        color = Color.White,
                        fontSize = 18.sp,
                        textAlign = TextAlign.Center,
                        style = WelbebexTypography.titleLarge
                    )
                }
            }
        }
    }
}

/**
 * Shows a collapsible or hidden sidebar for five seconds after the latest call. Each call restarts
 * the countdown, so a tap at 0 s and another at 3 s hide it at 8 s.
 */
internal fun triggerSidebarReveal(
    userPrefs: UserPreferences,
    scope: CoroutineScope,
    isSidebarTemporarilyVisible: MutableState<Boolean>,
    sidebarVisibilityJob: MutableState<Job?>
) {
    // A pinned sidebar, visible and not collapsible, is already shown, so nothing is done; this
    // matches the condition that computes actualSidebarCollapsed.
    if (!userPrefs.isSidebarVisible || userPrefs.sidebarCollapsible) {
        isSidebarTemporarilyVisible.value = true
        // Cancels the earlier timer so it cannot hide the sidebar before the new window ends.
        sidebarVisibilityJob.value?.cancel()
        sidebarVisibilityJob.value = scope.launch {
            // The delay is in milliseconds, and the job runs in the composition's scope, so it is
            // cancelled if the screen leaves composition.
            kotlinx.coroutines.delay(5000) // 5 saniye
            isSidebarTemporarilyVisible.value = false
        }
    }
}
