/*
 * Answers one search box by sending a single query to several local and external sources and
 * grouping the hits into rows by category. search trims the query, then on the IO dispatcher calls
 * each source in a fixed order: calculator, installed apps, contacts, calendar, now-playing media,
 * system settings, web and assistant apps. It keeps only the categories that produced rows. Each
 * row carries a primaryAction lambda and optional OmniAction buttons that capture the Context and
 * the values read at search time, so nothing launches until the UI invokes them. Sources that need
 * a permission return nothing when it is missing, and every launch swallows its own exceptions.
 */
package com.welbebex.launcher.data.omni

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.CalendarContract
import android.provider.ContactsContract
import androidx.core.content.ContextCompat
import com.welbebex.launcher.data.AppRepository
import com.welbebex.launcher.services.MediaState
import com.welbebex.launcher.util.SearchUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no mutable state; its only data is the shortcut table, where each Triple holds the shown
 * name, a lowercase keyword that searchSystem also matches, and the settings intent action its row
 * opens.
 */
object OmniSearchEngine {

    // ── System shortcuts list ──────────────────────────────────────────────
    private val systemShortcuts = listOf(
        Triple("Wi-Fi",        "wifi",           "android.settings.WIFI_SETTINGS"),
        Triple("Bluetooth",    "bluetooth",      "android.settings.BLUETOOTH_SETTINGS"),
        Triple("Bildirimler",  "bildirim",       "android.settings.APP_NOTIFICATION_SETTINGS"),
        Triple("Pil",          "pil",            "android.settings.BATTERY_SAVER_SETTINGS"),
        Triple("Ses",          "ses",            "android.settings.SOUND_SETTINGS"),
        Triple("Ekran",        "ekran",          "android.settings.DISPLAY_SETTINGS"),
        Triple("Konum",        "konum",          "android.settings.LOCATION_SOURCE_SETTINGS"),
        Triple("Depolama",     "depolama",       "android.settings.INTERNAL_STORAGE_SETTINGS"),
        Triple("Uygulamalar",  "uygulama",       "android.settings.APPLICATION_SETTINGS"),
        Triple("Erişilebilirlik", "erişim",      "android.settings.ACCESSIBILITY_SETTINGS"),
        Triple("Güvenlik",     "güvenlik",       "android.settings.SECURITY_SETTINGS"),
        Triple("VPN",          "vpn",            "android.settings.VPN_SETTINGS"),
        Triple("Hotspot",      "hotspot",        "android.settings.WIRELESS_SETTINGS"),
        Triple("Geliştirici",  "geliştirici",    "android.settings.APPLICATION_DEVELOPMENT_SETTINGS"),
        Triple("Dil",          "dil",            "android.settings.LOCALE_SETTINGS")
    )

    /**
     * Results keep the insertion order of the calls below, because mutableMapOf builds a
     * LinkedHashMap and Map.filter copies into another one. Callers iterating the map see CALC,
     * APPS, CONTACTS, CALENDAR, MEDIA, SYSTEM, WEB, AI, minus the empty ones.
     */
    suspend fun search(query: String, context: Context): Map<OmniCategory, List<OmniResult>> {
        // A blank or whitespace-only query returns before any provider query or dispatcher switch;
        // otherwise every source sees the trimmed text, so "  wifi " searches as "wifi".
        if (query.isBlank()) return emptyMap()
        val q = query.trim()
        val results = mutableMapOf<OmniCategory, List<OmniResult>>()

        // The sources run one after another on the IO dispatcher because several do
        // content-provider queries and package-manager lookups; each writes only its own key.
        withContext(Dispatchers.IO) {
            // 1. Calculator
            evalCalc(q, context)?.let { results[OmniCategory.CALC] = listOf(it) }

            // 2. Apps
            results[OmniCategory.APPS] = searchApps(q, context)

            // 3. Contacts (with WhatsApp + email actions)
            results[OmniCategory.CONTACTS] = searchContacts(q, context)

            // 4. Calendar
            results[OmniCategory.CALENDAR] = searchCalendar(q, context)

            // 5. Media (Spotify / now playing)
            results[OmniCategory.MEDIA] = mediaResults(q, context)

            // 6. System Settings
            results[OmniCategory.SYSTEM] = searchSystem(q, context)

            // 7. Web suggestions
            results[OmniCategory.WEB] = webResults(q, context)

            // 8. AI Assistants
            results[OmniCategory.AI] = aiResults(q, context)
        }

        // A key left in the returned map always has at least one row. CALC is inserted only when
        // evaluation succeeded, and WEB always has two rows, so WEB is present for every non-blank
        // query.
        return results.filter { it.value.isNotEmpty() }
    }

    // ── Calculator ────────────────────────────────────────────────────────
    private fun evalCalc(query: String, context: Context): OmniResult? {
        // Spaces are removed and commas become decimal points, so "2 + 3,5" becomes "2+3.5" before
        // the character check.
        val cleaned = query.replace(" ", "").replace(",", ".")
        // Only digits, operators and parentheses; a plain number is not a calculation
        if (!cleaned.matches(Regex("[0-9+\\-*/().%^]+"))) return null
        // "42" passes the first pattern but also matches this one, so it falls through to the
        // final null; "6*7" contains an operator and is evaluated.
        if (!cleaned.matches(Regex("[0-9.]+"))) {
            try {
                // Any exception thrown while evaluating or formatting lands in the catch below and
                // yields no calculator row.
                val result = MathEval.eval(cleaned)
                // Whole results print without a decimal point, e.g. "8/2" gives 4.0 and shows "4";
                // others are rounded to six places with a dot in every locale, and trailing zeros
                // and the dot are trimmed, e.g. 1/3 shows "0.333333" and 1/4 shows "0.25".
                val display = if (result == result.toLong().toDouble())
                    result.toLong().toString()
                else
                    "%.6f".format(Locale.ROOT, result).trimEnd('0').trimEnd('.')
                // Copies only the answer, as plain text labelled "result".
                val copy = {
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                    cm.setPrimaryClip(android.content.ClipData.newPlainText("result", display))
                }
                // The id is a constant, so there is never more than one calculator row; tapping
                // the row and pressing its button run the same copy lambda.
                return OmniResult(
                    id = "calc_result",
                    title = "$cleaned = $display",
                    subtitle = "Hesap Sonucu",
                    category = OmniCategory.CALC,
                    actions = listOf(
                        OmniAction("KOPYALA", androidx.compose.ui.graphics.Color(0xFF00FFCC), copy)
                    ),
                    primaryAction = copy
                )
            } catch (e: Exception) {
                return null
            }
        }
        return null
    }

    // ── Apps ──────────────────────────────────────────────────────────────
    private fun searchApps(query: String, context: Context): List<OmniResult> {
        // With no cached app list the apps category stays empty and search drops it; this source
        // never loads apps itself.
        val apps = AppRepository.getCachedApps() ?: return emptyList()
        // Labels scoring zero are dropped and the rest are ordered best first; the sort is stable,
        // so equal scores keep cache order. Because distinctBy keeps the first occurrence, the row
        // kept for a package is its best-scoring entry, and at most six rows result.
        return apps
            .map { it to SearchUtils.fuzzyMatchScore(query, it.label) }
            .filter { it.second > 0 }
            .sortedByDescending { it.second }
            // The cache holds one entry per launcher activity; one row per package keeps the row
            // ids (and the list keys built from them) unique, and the launch is by package anyway.
            .distinctBy { it.first.packageName }
            .take(6)
            .map { (app, _) ->
                OmniResult(
                    id = "app_${app.packageName}",
                    title = app.label,
                    subtitle = "",
                    category = OmniCategory.APPS,
                    iconPackage = app.packageName,
                    primaryAction = {
                        try {
                            // The launch intent is looked up again at tap time; if the package has
                            // no launch activity by then, the tap does nothing.
                            val intent = context.packageManager.getLaunchIntentForPackage(app.packageName)
                            intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent?.let { context.startActivity(it) }
                        } catch (_: Exception) {}
                    }
                )
            }
    }

    // ── Contacts ──────────────────────────────────────────────────────────
    private fun searchContacts(query: String, context: Context): List<OmniResult> {
        // Without READ_CONTACTS the category is simply empty; no permission is requested here.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
            != PackageManager.PERMISSION_GRANTED) return emptyList()

        val results = mutableListOf<OmniResult>()
        try {
            // Checked once per search, so each contact row gets or lacks the messaging button
            // without a package lookup per contact.
            val hasWhatsApp = context.packageManager
                .getLaunchIntentForPackage("com.whatsapp") != null

            // Queries the phone-number table, which has one row per number, so a contact with two
            // numbers yields two rows. The query is wrapped in % wildcards and passed as a bound
            // argument rather than spliced into the SQL; a "%" or "_" the user types still acts as
            // a LIKE wildcard.
            val cursor = context.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI
                ),
                "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} LIKE ?",
                arrayOf("%$query%"),
                "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} ASC"
            )

            // Display names that already became rows; only the first number the cursor yields for
            // a name is shown.
            val seen = mutableSetOf<String>()
            cursor?.use {
                val nameIdx  = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                val phoneIdx = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                val photoIdx = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)
                val idIdx    = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)

                // Stops after four rows; rows skipped by the continue statements below do not
                // count toward that limit.
                while (it.moveToNext() && results.size < 4) {
                    // Rows with a null name or null number are skipped entirely rather than shown
                    // half-filled.
                    val name      = it.getString(nameIdx)  ?: continue
                    val number    = it.getString(phoneIdx) ?: continue
                    val photo     = if (photoIdx >= 0) it.getString(photoIdx) else null
                    // A missing id column gives contact id 0, which is still passed to fetchEmail.
                    // The email lookup runs only after the duplicate check, so it runs at most
                    // once per shown row.
                    val contactId = if (idIdx >= 0) it.getLong(idIdx) else 0L

                    // Avoid duplicate names
                    if (!seen.add(name)) continue

                    // Get primary email for this contact
                    val email = fetchEmail(context, contactId)

                    // Build action list
                    val actions = mutableListOf<OmniAction>()
                    // CALL button (always present)
                    actions += OmniAction("ARA", androidx.compose.ui.graphics.Color(0xFF44BB44)) {
                        try {
                            // ACTION_CALL dials directly and needs the CALL_PHONE permission.
                            // Without it startActivity throws SecurityException, and the handler
                            // below opens the dialer with the number filled in instead.
                            val i = Intent(Intent.ACTION_CALL, Uri.parse("tel:$number"))
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(i)
                        } catch (_: SecurityException) {
                            try {
                                val i2 = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
                                i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(i2)
                            } catch (_: Exception) {}
                        } catch (_: Exception) {}
                    }

                    // WhatsApp button (only if installed)
                    if (hasWhatsApp) {
                        // Keeps only digits and plus signs so the number fits the URL path below;
                        // for example, "+1 (555) 010-0000" becomes "+15550100000".
                        val cleanNum = number.replace(Regex("[^0-9+]"), "")
                        actions += OmniAction("WHATSAPP", androidx.compose.ui.graphics.Color(0xFF25D366)) {
                            try {
                                // setPackage limits resolution of the view intent to the messaging
                                // app; if that app cannot handle it, the exception is swallowed
                                // and nothing opens.
                                val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$cleanNum"))
                                i.setPackage("com.whatsapp")
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(i)
                            } catch (_: Exception) {}
                        }
                    }

                    // MAIL button (only if email found)
                    if (!email.isNullOrBlank()) {
                        actions += OmniAction("MAİL", androidx.compose.ui.graphics.Color(0xFF4499FF)) {
                            try {
                                // ACTION_SENDTO with a mailto: URI resolves only to apps that
                                // compose email.
                                val i = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(i)
                            } catch (_: Exception) {}
                        }
                    }

                    // With an email the subtitle is the number, a middle dot and the address;
                    // without one it is the number alone.
                    val subtitle = number + if (!email.isNullOrBlank()) " · $email" else ""

                    // The id comes from the display name, which the seen set keeps unique within
                    // this list. Tapping the row repeats the call-then-dial fallback of the first
                    // button.
                    results += OmniResult(
                        id       = "contact_$name",
                        title    = name,
                        subtitle = subtitle,
                        category = OmniCategory.CONTACTS,
                        photoUri = photo,
                        actions  = actions,
                        primaryAction = {
                            try {
                                val i = Intent(Intent.ACTION_CALL, Uri.parse("tel:$number"))
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(i)
                            } catch (_: SecurityException) {
                                try {
                                    val i2 = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
                                    i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context.startActivity(i2)
                                } catch (_: Exception) {}
                            } catch (_: Exception) {}
                        }
                    )
                }
            }
        } catch (_: Exception) {
            // Any provider failure, including one thrown partway through the cursor, discards the
            // rows gathered so far and leaves the category empty.
            return emptyList()
        }
        return results
    }

    /** Fetches the first email address for a given contact ID */
    private fun fetchEmail(context: Context, contactId: Long): String? {
        // Runs one extra provider query per contact row. With no sort order given, the "first"
        // address is whichever row the provider returns first; a failure or a missing column gives
        // null, which hides the mail button.
        return try {
            context.contentResolver.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Email.ADDRESS),
                "${ContactsContract.CommonDataKinds.Email.CONTACT_ID} = ?",
                arrayOf(contactId.toString()),
                null
            )?.use {
                val emailIdx = it.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)
                if (it.moveToFirst() && emailIdx >= 0) it.getString(emailIdx) else null
            }
        } catch (_: Exception) { null }
    }

    // ── Calendar ──────────────────────────────────────────────────────────
    private fun searchCalendar(query: String, context: Context): List<OmniResult> {
        // Like contacts, a missing READ_CALENDAR permission yields an empty category without a
        // request.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
            != PackageManager.PERMISSION_GRANTED) return emptyList()

        val results = mutableListOf<OmniResult>()
        try {
            val now     = System.currentTimeMillis()
            // The window is fourteen days in milliseconds: 14 × 24 × 60 × 60 × 1000 =
            // 1,209,600,000 added to now; the 14L keeps the product in Long arithmetic.
            val end     = now + 14L * 24 * 60 * 60 * 1000
            // Uses the device locale for month names, so an English device shows something like
            // "05 Mar 14:30".
            val fmt     = SimpleDateFormat("dd MMM HH:mm", Locale.getDefault())

            // Selects events whose title contains the query and whose start lies between now and
            // the window end, both inclusive, soonest first; the bounds are passed as decimal
            // strings of epoch milliseconds.
            val cursor = context.contentResolver.query(
                CalendarContract.Events.CONTENT_URI,
                arrayOf(
                    CalendarContract.Events._ID,
                    CalendarContract.Events.TITLE,
                    CalendarContract.Events.DTSTART,
                    CalendarContract.Events.EVENT_LOCATION
                ),
                "${CalendarContract.Events.TITLE} LIKE ? AND " +
                "${CalendarContract.Events.DTSTART} >= ? AND " +
                "${CalendarContract.Events.DTSTART} <= ?",
                arrayOf("%$query%", now.toString(), end.toString()),
                "${CalendarContract.Events.DTSTART} ASC"
            )

            cursor?.use {
                val idIdx    = it.getColumnIndex(CalendarContract.Events._ID)
                val titIdx   = it.getColumnIndex(CalendarContract.Events.TITLE)
                val stIdx    = it.getColumnIndex(CalendarContract.Events.DTSTART)
                val locIdx   = it.getColumnIndex(CalendarContract.Events.EVENT_LOCATION)

                // Keeps at most three events; a row with a null title is skipped without counting
                // toward the limit.
                while (it.moveToNext() && results.size < 3) {
                    val id    = it.getLong(idIdx)
                    val title = it.getString(titIdx) ?: continue
                    val start = it.getLong(stIdx)
                    val loc   = if (locIdx >= 0) it.getString(locIdx) else null
                    // The location is appended after a middle dot only when it is non-blank.
                    val sub   = fmt.format(Date(start)) + if (!loc.isNullOrBlank()) " · $loc" else ""

                    results += OmniResult(
                        id       = "cal_$id",
                        title    = title,
                        subtitle = sub,
                        category = OmniCategory.CALENDAR,
                        primaryAction = {
                            try {
                                // Opens the event by its row id through the calendar provider's
                                // event URI, for whichever app handles ACTION_VIEW on it.
                                val uri = Uri.parse("content://com.android.calendar/events/$id")
                                val i   = Intent(Intent.ACTION_VIEW, uri)
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(i)
                            } catch (_: Exception) {}
                        }
                    )
                }
            }
        } catch (_: Exception) {
            return emptyList()
        }
        return results
    }

    // ── System Settings ───────────────────────────────────────────────────
    private fun searchSystem(query: String, context: Context): List<OmniResult> {
        // Kotlin's lowercase() is locale-invariant, and the table keywords are already lowercase.
        // A query matches when it is a substring of either the lowered name or the keyword, so
        // "blue" hits Bluetooth and "ekr" hits Ekran.
        val q = query.lowercase()
        // Table order decides which four survive when more match: "e" matches Bluetooth,
        // Bildirimler, Ses and Ekran first, so later hits such as Depolama are dropped.
        return systemShortcuts
            .filter { (name, keyword, _) ->
                name.lowercase().contains(q) || keyword.contains(q)
            }
            .take(4)
            .map { (name, _, action) ->
                OmniResult(
                    id       = "sys_$name",
                    title    = name,
                    subtitle = "Sistem Ayarları",
                    category = OmniCategory.SYSTEM,
                    primaryAction = {
                        try {
                            // A settings action the device does not offer makes startActivity
                            // throw, and the catch then opens the top-level settings screen
                            // instead.
                            val i = Intent(action)
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(i)
                        } catch (_: Exception) {
                            try {
                                val fallback = Intent(android.provider.Settings.ACTION_SETTINGS)
                                fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(fallback)
                            } catch (_: Exception) {}
                        }
                    }
                )
            }
    }

    // ── Media ─────────────────────────────────────────────────────────────
    private fun mediaResults(query: String, context: Context): List<OmniResult> {
        // The music app's install state is read once per search and decides both its "open" button
        // and the search row added at the end.
        val pm             = context.packageManager
        val spotifyPackage = "com.spotify.music"
        val hasSpotify     = pm.getLaunchIntentForPackage(spotifyPackage) != null
        val results        = mutableListOf<OmniResult>()

        // ── Now Playing from MediaState ────────────────────────────────
        val now        = MediaState.currentTrack.value
        // Playing state and controller are captured now, so the play/pause label and the toggle it
        // performs reflect the state at search time, not at tap time.
        val playing    = MediaState.isPlaying.value
        val controller = MediaState.activeController

        // A null track, or the title "No Media", means there is no now-playing row.
        if (now != null && now.title != "No Media") {
            // Queries of up to two characters show the current track unconditionally; longer ones
            // must occur, ignoring case, in its title or artist.
            val titleMatch  = query.length <= 2 ||
                now.title.contains(query, ignoreCase = true) ||
                now.artist.contains(query, ignoreCase = true)

            if (titleMatch) {
                val actions = buildList {
                    // Play / Pause
                    add(OmniAction(
                        label = if (playing) "⏸ DURAKLAT" else "▶ OYNAT",
                        color = androidx.compose.ui.graphics.Color(0xFF1DB954)
                    ) {
                        // With no active controller, or null transportControls, the transport
                        // buttons do nothing.
                        if (controller != null) {
                            try {
                                controller.transportControls?.apply {
                                    if (playing) pause() else play()
                                }
                            } catch (_: Exception) {}
                        }
                    })
                    // Next track
                    add(OmniAction(
                        label = "⏭ SONRAKİ",
                        color = androidx.compose.ui.graphics.Color(0xFF1DB954)
                    ) {
                        if (controller != null) {
                            try {
                                controller.transportControls?.skipToNext()
                            } catch (_: Exception) {}
                        }
                    })
                    // Open in Spotify
                    if (hasSpotify) {
                        add(OmniAction(
                            label = "SPOTIFY'DA AÇ",
                            color = androidx.compose.ui.graphics.Color(0xFF1DB954)
                        ) {
                            try {
                                val i = pm.getLaunchIntentForPackage(spotifyPackage)
                                i?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                i?.let { context.startActivity(it) }
                            } catch (_: Exception) {}
                        })
                    }
                }

                results += OmniResult(
                    id       = "media_now_playing",
                    title    = now.title,
                    subtitle = now.artist,
                    category = OmniCategory.MEDIA,
                    iconPackage = if (hasSpotify) spotifyPackage else null,
                    actions  = actions,
                    primaryAction = {
                        // Tap opens Spotify, falling back to Google Play Music
                        try {
                            val i = pm.getLaunchIntentForPackage(spotifyPackage)
                                ?: pm.getLaunchIntentForPackage("com.google.android.music")
                            i?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            i?.let { context.startActivity(it) }
                        } catch (_: Exception) {}
                    }
                )
            }
        }

        // ── Fallback: always show Spotify deep-link search when installed ─
        if (hasSpotify) {
            // Added for every query while the app is installed, even when nothing is playing. A
            // now-playing row, when present, stays first, so MEDIA holds at most two rows.
            results += OmniResult(
                id       = "media_spotify_search",
                title    = "\"$query\" — Spotify'da Ara",
                subtitle = "Şarkı, sanatçı veya albüm",
                category = OmniCategory.MEDIA,
                iconPackage = spotifyPackage,
                primaryAction = {
                    try {
                        // The query is percent-encoded into the app's search URI, so "lo fi"
                        // becomes "spotify:search:lo%20fi"; if no activity handles that URI, the
                        // catch just launches the app.
                        val uri = Uri.parse("spotify:search:${Uri.encode(query)}")
                        val i   = Intent(Intent.ACTION_VIEW, uri)
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(i)
                    } catch (_: Exception) {
                        try {
                            val fallback = pm.getLaunchIntentForPackage(spotifyPackage)
                            fallback?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            fallback?.let { context.startActivity(it) }
                        } catch (_: Exception) {}
                    }
                }
            )
        }

        return results
    }

    // ── Web ───────────────────────────────────────────────────────────────
    private fun webResults(query: String, context: Context): List<OmniResult> = listOf(
        OmniResult(
            id       = "web_google",
            title    = "\"$query\" — Google'da Ara",
            subtitle = "Tarayıcıda aç",
            category = OmniCategory.WEB,
            primaryAction = {
                try {
                    // Uri.encode escapes spaces and reserved characters, so "a&b c" becomes
                    // "q=a%26b%20c" and stays inside the q parameter.
                    val url = "https://www.google.com/search?q=${Uri.encode(query)}"
                    val i   = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(i)
                } catch (_: Exception) {}
            }
        ),
        OmniResult(
            id       = "web_maps",
            title    = "\"$query\" — Haritada Ara",
            subtitle = "Google Maps",
            category = OmniCategory.WEB,
            primaryAction = {
                try {
                    // A geo URI with 0,0 coordinates and a q parameter asks a map app to search
                    // for the text rather than show a fixed point.
                    val uri = Uri.parse("geo:0,0?q=${Uri.encode(query)}")
                    val i   = Intent(Intent.ACTION_VIEW, uri)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(i)
                } catch (_: Exception) {}
            }
        )
    )

    // ── AI Assistants ─────────────────────────────────────────────────────
    private fun aiResults(query: String, context: Context): List<OmniResult> {
        val pm  = context.packageManager
        // Candidate assistant packages in priority order; this order decides which two are kept
        // when all three are installed.
        val ais = listOf(
            "com.google.android.apps.bard" to "Gemini'ye Sor",
            "com.openai.chatgpt"           to "ChatGPT'ye Sor",
            "com.anthropic.claude"         to "Claude'a Sor"
        )
        // Only packages with a launch intent count as installed, and the first two of those in
        // list order become rows.
        return ais
            .filter { (pkg, _) -> pm.getLaunchIntentForPackage(pkg) != null }
            .take(2)
            .map { (pkg, label) ->
                OmniResult(
                    id       = "ai_$pkg",
                    title    = label,
                    subtitle = "\"$query\"",
                    category = OmniCategory.AI,
                    iconPackage = pkg,
                    primaryAction = {
                        try {
                            // The tap only launches the app's main activity; the query appears in
                            // the row's subtitle and is not put into the intent.
                            val i = pm.getLaunchIntentForPackage(pkg)
                            i?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            i?.let { context.startActivity(it) }
                        } catch (_: Exception) {}
                    }
                )
            }
    }
}
