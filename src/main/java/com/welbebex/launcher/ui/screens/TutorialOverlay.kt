/*
 * Shows a full-screen, paged tutorial in Turkish or English, chosen from the device locale, and
 * calls onDismiss when the user skips or finishes. buildPages supplies the content as TutorialPage
 * records. TutorialOverlay remembers that list once and feeds it to a HorizontalPager. The page
 * counter, the dot row, whether the skip label appears and what the bottom button does all come
 * from the pager's currentPage. Accent colors are stored as composable lambdas and resolved only
 * while a page is being composed, and dot or button navigation runs in a coroutine because pager
 * scrolling suspends.
 */
package com.welbebex.launcher.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexTheme
import com.welbebex.launcher.ui.theme.WelbebexTypography
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Holds the content of one tutorial page. The title and subtitle are drawn in the accent color,
 * the description is centered, steps become numbered rows and tips become gold starred rows.
 * accentColor is a composable lambda rather than a Color, so the theme lookup waits until the page
 * is composed. Either list may be empty, and the overlay then leaves out that whole section,
 * including its spacing.
 */
private data class TutorialPage(
    val icon: ImageVector,
    val accentColor: @Composable () -> Color,
    val title: String,
    val subtitle: String,
    val description: String,
    val steps: List<String>,
    val tips: List<String>
)

/**
 * tr set to true selects the Turkish list and anything else selects English. Both lists hold seven
 * pages in the same order, with matching icons and accent lambdas, so the counter and dots behave
 * the same in either language. A page added to only one list changes pages.size for that language
 * alone.
 */
private fun buildPages(tr: Boolean) = if (tr) buildPagesTR() else buildPagesEN()

/**
 * Turkish page texts. Each call builds a fresh list, and the overlay makes that call only once per
 * composition, through remember.
 */
private fun buildPagesTR() = listOf(
    TutorialPage(WelbebexIcons.star, { WelbebexTheme.colors.primary },
        "GT LAUNCHER", "WELBEBEX ARAYÜZ SİSTEMİ",
        "GT Launcher, Star Trek'in WELBEBEX (Library Computer Access/Retrieval System) estetiğinden ilham alan, tamamen kişiselleştirilebilir bir Android başlatıcıdır. Güvenlik, hız ve kullanım kolaylığı bir arada.",
        listOf("Tüm işlemler cihazınızda yerel olarak çalışır",
               "Hiçbir kullanıcı verisi sunucuya gönderilmez",
               "6 sütunlu ızgara sistemi ile özgür yerleşim",
               "Çoklu tema, renk ve yazı tipi desteği"),
        listOf("Bu kılavuza istediğin zaman Mühendislik Paneli → ? butonundan ulaşabilirsin")),
    TutorialPage(WelbebexIcons.grid, { WelbebexTheme.colors.secondary },
        "KART SİSTEMİ", "ANA EKRAN MİMARİSİ",
        "Ana ekran bağımsız 'kart' modüllerinden oluşur. Her kart belirli bir işlevi yerine getirir; boyutu, konumu ve davranışı tamamen özelleştirilebilir.",
        listOf("Uygulama Başlatıcı — Belirli bir uygulamayı açar",
               "Medya Kontrol — Müzik çalar, albüm kapağını gösterir",
               "Sistem Durumu — RAM, depolama, pil bilgisi",
               "Galeri — Son fotoğraflarını otomatik gösterir",
               "Fast Dial — Kişilerine tek dokunuşla ulaşım",
               "Widget — Standart Android widget'ları"),
        listOf("Ana ekrana uzun basarak düzenleme modunu aç",
               "Mühendislik Paneli → DÜZEN'den yeni kart ekleyebilirsin")),
    TutorialPage(WelbebexIcons.arrowBack, { WelbebexTheme.colors.accentPink },
        "SWIPE JESTLER", "4 YÖNLÜ UYGULAMA GEÇİŞİ",
        "Her kart 4 yönde farklı bir uygulamaya bağlanabilir. Kaydırma sırasında hedef uygulamanın ikonu kart yüzeyinde belirir ve parmağını bıraktığında uygulama açılır.",
        listOf("← SOL kaydırma → 1. uygulama",
               "→ SAĞ kaydırma → 2. uygulama",
               "↑ YUKARI kaydırma → 3. uygulama",
               "↓ AŞAĞI kaydırma → 4. uygulama",
               "Medya kartı: SOL=İleri, SAĞ=Geri, YUKARI=Beğen, AŞAĞI=Durdur",
               "Medya kartına dokun → Oynat / Duraklat"),
        listOf("Kart ayarlarından (uzun bas → ⚙) her yöne bağımsız uygulama atanabilir",
               "Atanmamış yönler tepki vermez, boş bırakabilirsin")),
    TutorialPage(WelbebexIcons.edit, { WelbebexTheme.colors.secondaryLight },
        "DÜZENLEME MODU", "KART BOYUT VE KONUM KONTROLÜ",
        "Düzenleme modu, kartların ızgara üzerindeki yerini ve boyutunu serbestçe değiştirmeni sağlar. 6 sütunlu yapı, farklı boyutlarda kartları yan yana barındırabilir.",
        listOf("Ana ekranda uzun bas → Düzenleme modu aktif",
               "Kartı basılı tut → Sürükle → Yeşil alan = geçerli konum",
               "Kırmızı alan = başka kartla çakışıyor, bırakma",
               "Turuncu çubuk (sağ kenar) → Genişliği ayarla",
               "Mavi çubuk (alt kenar) → Yüksekliği ayarla",
               "Kırmızı X → Kartı sil (boşluk otomatik dolar)",
               "Mavi ⚙ → Kart ayarları ve swipe bağlantıları"),
        listOf("Kartın merkezi hangi hücreye denk geliyorsa oraya yerleşir",
               "Silinen kartın bıraktığı boşlukta üstteki kartlar otomatik aşağı iner")),
    TutorialPage(WelbebexIcons.sidebar, { WelbebexTheme.colors.info },
        "KENAR ÇUBUĞU", "KOMUT VE ERİŞİM MERKEZİ",
        "Ekranın sol (veya sağ) kenarından içeri kaydırarak kenar çubuğunu aç. Sistem kontrollerine, uygulamalara ve sürüş moduna buradan hızla erişebilirsin.",
        listOf("⚙ AYARLAR — Mühendislik Paneli'ni açar",
               "🔍 ARAMA — OmniSearch: uygulama, kişi, web",
               "📁 DOSYALAR — Dosya yöneticisi kısayolu",
               "🗺 HARİTA — Google Maps | Uzun bas → Rota Menüsü",
               "📱 UYGULAMALAR — Tüm uygulama çekmecesi",
               "Her butona kaydırma (swipe) ile ek uygulama atanabilir"),
        listOf("Rota Menüsü'nde DRIVE butonuna dokun → Drive Mode açılır",
               "Mühendislik Paneli → SIDEBAR'dan görünür butonları özelleştir",
               "Kenar çubuğu Mühendislik Paneli'nden sağa taşınabilir")),
    TutorialPage(WelbebexIcons.speed, { WelbebexTheme.colors.speedAccent },
        "DRIVE MODE", "ARAÇ KONTROL SİSTEMİ",
        "Drive Mode araçtaki güvenli kullanım için optimize edilmiştir. Ekran otomatik yatay konuma döner; hız, navigasyon ve medya tek ekranda büyük ve net biçimde sunulur.",
        listOf("Hız göstergesi — GPS'ten anlık km/h değeri",
               "Navigasyon talimatları — Google Maps/Waze bildirimlerini görüntüler",
               "Medya paneli — Çalan parçayı gösterir, geçiş yapılabilir",
               "OBD paneli — Araç teşhis verileri (Bluetooth OBD2 adaptörü gerekir)",
               "3 kez dokun → Ekran parlaklığı ve Screen Hold ayarı",
               "Sağ panel: Yukarı/Aşağı kaydır → Medya/OBD oranını ayarla"),
        listOf("Mühendislik Paneli → ARAÇ'tan harita arka planı ve diğer sürüş ayarları",
               "OBD2 adaptörü Bluetooth üzerinden bağlanır",
               "Belirli Bluetooth cihazı algılandığında Drive Mode otomatik açılabilir")),
    TutorialPage(WelbebexIcons.checkCircle, { WelbebexTheme.colors.success },
        "HAZIRSIN!", "MİSYON BAŞLIYOR",
        "GT Launcher'ı kullanmaya hazırsın. Herhangi bir sorunla karşılaşırsan Mühendislik Paneli'ni ziyaret et.",
        listOf("Ana ekrana uzun bas → Düzenleme modunu aç",
               "Kenar Çubuğu → ⚙ → Kart Ekle / Düzen Ayarları",
               "Mühendislik Paneli → ? → Bu kılavuz her zaman burada"),
        listOf("İyi uçuşlar, komutanım.")))

/**
 * English page texts, matching the Turkish list entry for entry by index, icon and accent lambda.
 */
private fun buildPagesEN() = listOf(
    TutorialPage(WelbebexIcons.star, { WelbebexTheme.colors.primary },
        "GT LAUNCHER", "WELBEBEX INTERFACE SYSTEM",
        "GT Launcher is a fully customizable Android launcher inspired by the WELBEBEX (Library Computer Access/Retrieval System) aesthetic of Star Trek. Security, speed, and ease of use combined.",
        listOf("All processing runs locally on your device",
               "No user data is ever sent to a server",
               "6-column grid system for free card placement",
               "Multiple themes, colors, and font support"),
        listOf("You can return to this guide anytime via Engineering Panel → ? button")),
    TutorialPage(WelbebexIcons.grid, { WelbebexTheme.colors.secondary },
        "CARD SYSTEM", "HOME SCREEN ARCHITECTURE",
        "The home screen is built from independent 'card' modules. Each card serves a specific function; its size, position, and behavior are fully customizable.",
        listOf("App Launcher — Opens a specific application",
               "Media Control — Plays music, shows album art",
               "System Status — RAM, storage, battery info",
               "Gallery — Automatically shows your latest photos",
               "Fast Dial — One-tap access to your contacts",
               "Widget — Standard Android widgets"),
        listOf("Long press the home screen to activate edit mode",
               "Engineering Panel → LAYOUT to add new cards")),
    TutorialPage(WelbebexIcons.arrowBack, { WelbebexTheme.colors.accentPink },
        "SWIPE GESTURES", "4-DIRECTIONAL APP SWITCHING",
        "Each card can be linked to a different app in all 4 directions. While swiping, the target app's icon appears on the card surface, and releasing opens the app.",
        listOf("← LEFT swipe → 1st app",
               "→ RIGHT swipe → 2nd app",
               "↑ UP swipe → 3rd app",
               "↓ DOWN swipe → 4th app",
               "Media card: LEFT=Next, RIGHT=Prev, UP=Like, DOWN=Stop",
               "Tap media card → Play / Pause"),
        listOf("Long press a card → ⚙ to assign apps to each direction",
               "Unassigned directions simply don't respond")),
    TutorialPage(WelbebexIcons.edit, { WelbebexTheme.colors.secondaryLight },
        "EDIT MODE", "CARD SIZE & POSITION CONTROL",
        "Edit mode lets you freely change the position and size of cards on the grid. The 6-column structure can accommodate cards of different sizes side by side.",
        listOf("Long press home screen → Edit mode activates",
               "Hold a card → Drag → Green = valid position",
               "Red area = conflicts with another card, don't drop",
               "Orange handle (right edge) → Adjust width",
               "Blue handle (bottom edge) → Adjust height",
               "Red X → Delete card (gap fills automatically)",
               "Blue ⚙ → Card settings and swipe assignments"),
        listOf("The card snaps to whichever cell its center points to",
               "Cards above a deleted card automatically compact downward")),
    TutorialPage(WelbebexIcons.sidebar, { WelbebexTheme.colors.info },
        "SIDEBAR", "COMMAND & ACCESS CENTER",
        "Swipe inward from the left (or right) edge to open the sidebar. Quickly access system controls, apps, and drive mode from here.",
        listOf("⚙ SETTINGS — Opens the Engineering Panel",
               "🔍 SEARCH — OmniSearch: apps, contacts, web",
               "📁 FILES — File manager shortcut",
               "🗺 MAP — Google Maps | Long press → Route Menu",
               "📱 APPS — Full app drawer",
               "Swipe up/down on any button to assign extra apps"),
        listOf("In the Route Menu, tap DRIVE to open Drive Mode",
               "Engineering Panel → SIDEBAR to customize visible buttons",
               "The sidebar can be moved to the right side")),
    TutorialPage(WelbebexIcons.speed, { WelbebexTheme.colors.speedAccent },
        "DRIVE MODE", "VEHICLE CONTROL SYSTEM",
        "Drive Mode is optimized for safe in-vehicle use. The screen automatically rotates to landscape; speed, navigation, and media are presented large and clearly on one screen.",
        listOf("Speed display — Real-time km/h from GPS",
               "Navigation instructions — Displays Google Maps/Waze prompts",
               "Media panel — Shows current track, swipe to change",
               "OBD panel — Vehicle diagnostics (requires Bluetooth OBD2 adapter)",
               "Triple tap → Screen brightness and Screen Hold toggle",
               "Right panel: Swipe Up/Down → Adjust media/OBD ratio"),
        listOf("Engineering Panel → VEHICLE for map background and drive settings",
               "OBD2 adapter connects via Bluetooth",
               "Drive Mode can open automatically when a specific Bluetooth device connects")),
    TutorialPage(WelbebexIcons.checkCircle, { WelbebexTheme.colors.success },
        "YOU'RE READY!", "MISSION BEGINS",
        "You're ready to use GT Launcher. If you encounter any issues, visit the Engineering Panel.",
        listOf("Long press home screen → Activate edit mode",
               "Sidebar → ⚙ → Add Card / Layout Settings",
               "Engineering Panel → ? → This guide is always here"),
        listOf("Good luck, Commander.")))

/**
 * Draws the tutorial over whatever lies beneath it. onDismiss fires from the skip label on every
 * page but the last, and from the START button on the last page. The overlay never hides itself,
 * so the caller has to stop composing it in response.
 */
@Composable
fun TutorialOverlay(onDismiss: () -> Unit) {
    // The scope is tied to this composition, so page animations started from click handlers are
    // cancelled if the overlay leaves the composition mid-scroll.
    val scope = rememberCoroutineScope()
    // The locale is read once, because remember has no keys. Only the language code is compared,
    // so tr-TR and tr-CY both get Turkish, and every other language, or an empty code, falls back
    // to English.
    val isTr = remember { Locale.getDefault().language == "tr" }
    // Remembered so the page list and its accent lambdas are not rebuilt on each recomposition. It
    // stays in step with isTr, because that value also never changes for the lifetime of this
    // composition.
    val pages = remember { buildPages(isTr) }
    // The count is read through a lambda from the remembered list. With seven pages the indices
    // run 0 to 6, and the counter text shows currentPage + 1, so index 2 reads "3 / 7".
    val pagerState = rememberPagerState(pageCount = { pages.size })
    // Re-evaluated on every recomposition because it reads pager state. currentPage follows the
    // page nearest the snap position, so this can flip during a drag, not only after the pager
    // settles. With seven pages it is true only when currentPage is 6.
    val isLastPage = pagerState.currentPage == pages.size - 1

    // The labels use the same isTr test as the page content, so the controls and the texts are
    // always in the same language.
    val skipLabel  = if (isTr) "ATLA"       else "SKIP"
    val nextLabel  = if (isTr) "İLERİ"      else "NEXT"
    val startLabel = if (isTr) "BAŞLAT"     else "START"
    val stepsLabel = if (isTr) "NASIL ÇALIŞIR?" else "HOW IT WORKS"

    // Box children are layered in order: skip label, counter, pager, then bottom controls, with
    // later children drawn on top. The bottom gradient therefore covers the lower edge of the
    // pager. The 0.97 alpha lets a faint trace of the screen behind show through.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.Black.copy(alpha = 0.97f))) {

        // ── Atla butonu ──────────────────────────────────────────
        if (!isLastPage) {
            // Hidden on the last page, where the START button ends the tutorial instead. Modifier
            // order matters here: the outer 20dp padding acts as a margin, while the clip and the
            // click area cover only the inner region, and the inner 8dp padding widens the touch
            // target around the text.
            Text(
                text = skipLabel,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(20.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { onDismiss() }
                    .padding(8.dp),
                color = WelbebexColors.gray,
                style = WelbebexTypography.labelMedium,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp)
        }

        // ── Sayfa göstergesi ─────────────────────────────────────
        Text(
            text = "${pagerState.currentPage + 1} / ${pages.size}",
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(20.dp),
            color = WelbebexColors.gray,
            style = WelbebexTypography.labelSmall,
            letterSpacing = 1.sp)

        // ── Pager ────────────────────────────────────────────────
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 52.dp, bottom = 120.dp)
        ) { page ->
            val data = pages[page]
            // Called inside the pager's composable content because the lambda reads
            // WelbebexTheme.colors, which needs a composition; calling it from buildPages would fail.
            val accent = data.accentColor()
            // Each page gets its own scroll state, so a long page scrolls vertically inside the
            // horizontal pager without affecting the others. The offset lasts only while that page
            // stays composed.
            val innerScroll = rememberScrollState()

            // verticalScroll is applied before padding, so the 28dp and 8dp insets scroll along
            // with the content instead of staying fixed around it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(innerScroll)
                    .padding(horizontal = 28.dp, vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Top gap inside the scrollable column. The pager's 52dp top padding already
                // clears the counter and the skip label.
                Spacer(Modifier.height(8.dp))

                // İkon dairesi
                Box(
                    modifier = Modifier
                        .size(110.dp)
                        .clip(CircleShape)
                        .background(
                            Brush.radialGradient(listOf(
                                accent.copy(alpha = 0.28f),
                                accent.copy(alpha = 0.07f),
                                Color.Transparent))),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon is decorative, and the null contentDescription keeps it out of
                    // accessibility services. The title text carries the page's meaning.
                    Icon(data.icon, contentDescription = null,
                        modifier = Modifier.size(52.dp), tint = accent)
                }

                // The vertical rhythm from icon to description is 20dp, then a 3dp accent bar,
                // 14dp, the title, 4dp, the subtitle, 16dp and the description.
                Spacer(Modifier.height(20.dp))

                // Başlık üstü çizgi
                Box(Modifier
                    .width(48.dp).height(3.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(accent))
                Spacer(Modifier.height(14.dp))

                // The title uses the full accent color, and the subtitle below it uses the same
                // accent at 0.65 alpha, which gives a two-level heading in one hue.
                Text(data.title, style = WelbebexTypography.titleLarge,
                    fontWeight = FontWeight.Black, letterSpacing = 3.sp,
                    color = accent, textAlign = TextAlign.Center)
                Spacer(Modifier.height(4.dp))
                Text(data.subtitle, style = WelbebexTypography.labelSmall,
                    color = accent.copy(alpha = 0.65f), letterSpacing = 2.sp,
                    textAlign = TextAlign.Center)

                Spacer(Modifier.height(16.dp))
                // White at 0.82 alpha with a 22sp line height keeps wrapped, multi-line
                // descriptions readable on the near-black background.
                Text(data.description, style = WelbebexTypography.bodyMedium,
                    color = WelbebexColors.white.copy(alpha = 0.82f),
                    textAlign = TextAlign.Center, lineHeight = 22.sp)

                // Adımlar bölümü
                if (data.steps.isNotEmpty()) {
                    // Only reached when the page has steps. The spacer, header row and panel all
                    // sit inside this branch, so a page without steps leaves no gap.
                    Spacer(Modifier.height(20.dp))
                    // Bölüm başlığı çizgili satır
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Both dividers carry weight 1f, so they split the leftover width equally
                        // and the label stays centered whatever its length. The label pads itself
                        // with two spaces on each side.
                        HorizontalDivider(
                            modifier = Modifier.weight(1f),
                            color = accent.copy(alpha = 0.25f))
                        Text("  $stepsLabel  ",
                            style = WelbebexTypography.labelSmall,
                            color = accent.copy(alpha = 0.7f),
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.sp)
                        HorizontalDivider(
                            modifier = Modifier.weight(1f),
                            color = accent.copy(alpha = 0.25f))
                    }
                    Spacer(Modifier.height(10.dp))
                    // A faint accent-tinted panel at 0.08 alpha groups the steps, and spacedBy
                    // puts 8dp between rows without trailing space after the last one.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .background(accent.copy(alpha = 0.08f))
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Numbers come from the list index, so i = 0 shows "1" and the numbering
                        // stays correct if steps are reordered or removed.
                        data.steps.forEachIndexed { i, step ->
                            Row(verticalAlignment = Alignment.Top) {
                                // A fixed 20dp circle with 10sp text and a 12sp line height holds
                                // the step number. The badge does not grow with the text.
                                Box(
                                    modifier = Modifier
                                        .size(20.dp)
                                        .clip(CircleShape)
                                        .background(accent.copy(alpha = 0.3f)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text("${i + 1}",
                                        color = accent, fontSize = 10.sp,
                                        fontWeight = FontWeight.Black, lineHeight = 12.sp)
                                }
                                Spacer(Modifier.width(10.dp))
                                // weight(1f) gives the step text the rest of the row, so long
                                // steps wrap beside the badge instead of pushing it aside. Top
                                // alignment keeps the badge level with the first line.
                                Text(step, style = WelbebexTypography.labelSmall,
                                    color = WelbebexColors.white.copy(alpha = 0.88f),
                                    lineHeight = 18.sp,
                                    modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }

                // İpuçları
                if (data.tips.isNotEmpty()) {
                    // Tips follow the steps with a 14dp gap. They use the fixed gold color instead
                    // of the page accent, so they look the same on every page.
                    Spacer(Modifier.height(14.dp))
                    data.tips.forEach { tip ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .background(WelbebexColors.gold.copy(alpha = 0.1f))
                                .padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The star stays on the first line of a wrapped tip, because the row
                            // aligns its children to the top.
                            Text("★", color = WelbebexColors.gold,
                                fontWeight = FontWeight.Black,
                                fontSize = 12.sp)
                            Spacer(Modifier.width(8.dp))
                            Text(tip, style = WelbebexTypography.labelSmall,
                                color = WelbebexColors.gold.copy(alpha = 0.9f),
                                lineHeight = 18.sp, modifier = Modifier.weight(1f))
                        }
                        // Added after every tip, including the last. The final tip is therefore
                        // followed by 6dp here plus the 16dp bottom spacer.
                        Spacer(Modifier.height(6.dp))
                    }
                }

                // Closing space at the foot of the scrollable content. The pager's 120dp bottom
                // padding keeps the page clear of the dots and button.
                Spacer(Modifier.height(16.dp))
            }
        }

        // ── Alt kontroller ───────────────────────────────────────
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .background(Brush.verticalGradient(listOf(
                    Color.Transparent, Color.Black.copy(alpha = 0.98f))))
                .padding(top = 12.dp, bottom = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Nokta göstergesi
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // One dot per page. The active dot is the one whose index equals currentPage, so
                // it moves with the pager during a drag as well as after button or dot taps.
                repeat(pages.size) { idx ->
                    val active = pagerState.currentPage == idx
                    // The color fades over 200ms. The label includes the index, so each dot's
                    // animation has a distinct name in inspection tools.
                    val dotColor by animateColorAsState(
                        if (active) WelbebexTheme.colors.primary
                        else WelbebexColors.gray.copy(alpha = 0.3f),
                        animationSpec = tween(200), label = "dot$idx")
                    // The size switches between 10dp and 6dp at once, without animation. clickable
                    // comes after clip, so the touch target is exactly the dot, and the scroll
                    // runs in a launched coroutine because animateScrollToPage suspends.
                    Box(
                        modifier = Modifier
                            .size(if (active) 10.dp else 6.dp)
                            .clip(CircleShape)
                            .background(dotColor)
                            .clickable { scope.launch { pagerState.animateScrollToPage(idx) } }
                    )
                }
            }

            // İlerle / Başlat
            Box(
                modifier = Modifier
                    .width(240.dp).height(52.dp)
                    .clip(RoundedCornerShape(26.dp))
                    .background(Brush.horizontalGradient(listOf(
                        WelbebexTheme.colors.primary, WelbebexTheme.colors.secondary)))
                    .clickable {
                        // isLastPage is false in the else branch, so currentPage + 1 is always a
                        // valid index. For example, on index 5, shown as "6 / 7", a tap scrolls to
                        // 6, after which the label turns to START and the next tap calls
                        // onDismiss.
                        if (isLastPage) onDismiss()
                        else scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
                    },
                contentAlignment = Alignment.Center
            ) {
                // The label uses the same isLastPage test as the click handler, so the text always
                // matches what the tap will do.
                Text(
                    text = if (isLastPage) startLabel else nextLabel,
                    style = WelbebexTypography.labelLarge,
                    color = WelbebexColors.black,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 3.sp)
            }
        }
    }
}
