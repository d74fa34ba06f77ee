/*
 * Supplies the launcher's user-visible labels in Turkish or English, chosen at read time from one
 * language code shared by the whole process. setLanguage writes that code into Compose snapshot
 * state. Every property except appName passes a fixed key to the private get, which reads the code
 * and looks the key up in the Turkish table when the code is exactly "TR" and in the English table
 * otherwise. The getters run again on every access, so composables that read them during
 * composition recompose with the new text after a language change. Text copied out earlier is not
 * refreshed.
 */
package com.welbebex.launcher.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * A Kotlin object is a single instance per process, so the chosen language applies to every screen
 * at once. The two tables are built when the object is first used and are read-only after that.
 */
object WelbebexStrings {
    /**
     * Backing state for the language choice, delegated through by to a MutableState. Every read in
     * get and every write in setLanguage goes through the snapshot system. It starts as "TR", and
     * nothing in this object stores the choice. Each new process therefore shows Turkish until
     * setLanguage is called again. Only the exact string "TR" selects Turkish; get compares
     * case-sensitively.
     */
    private var lang by mutableStateOf("TR")

    /**
     * Stores the code without checking it. For example, setLanguage("EN") or setLanguage("DE")
     * makes get use the English table, and setLanguage("tr") also selects English because "tr" !=
     * "TR". mutableStateOf uses structural equality by default, so setting the same code again
     * does not invalidate any reader.
     */
    fun setLanguage(newLang: String) {
        lang = newLang
    }

    /**
     * Turkish table, keyed by the same snake_case strings as the English table below. It is
     * private and read only by get when the language is "TR". A key that exists only in the other
     * table still resolves in that other language. A new label therefore needs an entry in both
     * tables.
     */
    private val tr = mapOf(
        "all_apps" to "TÜM UYGULAMALAR",
        "recent_apps" to "SON KULLANILANLAR",
        "search" to "ARAMA...",
        "settings" to "AYARLAR",
        "save" to "KAYDET",
        "cancel" to "İPTAL",
        "ok" to "TAMAM",
        "delete" to "SİL",
        "close" to "KAPAT",
        "reset" to "SIFIRLA",
        "on" to "AÇIK",
        "off" to "KAPALI",
        "granted" to "VERİLDİ",
        "pending" to "BEKLİYOR",
        "copy" to "KOPYALA",
        "save_now" to "ŞİMDİ KAYDET",
        "select_app" to "UYGULAMA SEÇ",
        "none_clear" to "YOK (Temizle)",
        "edit_mode_add" to "KART EKLE",
        "edit_mode_exit" to "DÜZENLEMEYİ BİTİR",
        "wallpaper_chooser" to "Duvar Kağıdı Seç",
        "tab_hardware" to "DONANIM",
        "tab_appearance" to "GÖRÜNÜM",
        "tab_sidebar" to "SIDEBAR",
        "tab_layout" to "DÜZEN",
        "tab_about" to "HAKKINDA",
        "tab_data" to "VERİ SİSTEMLERİ",
        "tab_remote" to "REMOTE",
        "system_config" to "SİSTEM YAPILANDIRMASI",
        "wifi" to "WIFI BAĞLANTISI",
        "bluetooth" to "BLUETOOTH",
        "flashlight" to "FENER",
        "haptic_strength" to "TİTREŞİM GÜCÜ",
        "haptic_feedback" to "TİTREŞİM GÜCÜ (HAPTIC)",
        "bt_parking" to "BT OTOPARK KAYDI",
        "select_bt_device" to "Cihaz Seç",
        "system_settings" to "SİSTEM AYARLARI",
        "quick_controls" to "HIZLI KONTROLLER",
        "sensor_footer" to "Cihaz sensörlerini ve sistem ayarlarını buradan yönetebilirsiniz.",
        "haptic_footer" to "Dokunmatik geri bildirim şiddetini ayarlar.",
        "header_branding" to "HEADER BRANDING",
        "primary_title" to "ANA BAŞLIK",
        "subtitle" to "ALT BAŞLIK",
        "header_branding_footer" to "Cihazın ana ekranında görünen kurumsal kimlik metinleri.",
        "theme_color_palette" to "TEMA VE RENK PALETİ",
        "themes" to "TEMALAR",
        "hourly_theme" to "SAATLİK OTOMATİK TEMA",
        "battery_adaptive" to "PİL SEVİYESİNE GÖRE (RED ALERT)",
        "weather_adaptive" to "HAVA DURUMUNA GÖRE (BLUE RAIN)",
        "adaptive_footer" to "Adaptif temalar çevresel koşullara göre renk değiştirir.",
        "custom_colors" to "ÖZEL RENK AYARLARI",
        "custom_theme" to "ÖZEL TEMA RENKLERİ",
        "primary_color" to "Ana Renk",
        "secondary_color" to "İkincil Renk",
        "tertiary_color" to "Üçüncül Renk",
        "display_mode" to "EKRAN MODU",
        "dark_mode" to "KARANLIK",
        "light_mode" to "AYDINLIK",
        "visual_style" to "GÖRSEL STİL",
        "glassmorphism" to "Glassmorphism (Cam Efekti)",
        "classic" to "Klasik (Opak)",
        "corner_radius" to "KÖŞE YUVARLAKLIĞI (dp)",
        "card_opacity" to "KART SAYDAMLIK (OPACITY)",
        "select_bg" to "ARKA PLAN GÖRSELİ SEÇ",
        "reset_bg" to "ARKA PLANI SIFIRLA",
        "wallpaper" to "DUVAR KAĞIDI",
        "icon_pack" to "İKON PAKETİ",
        "typography" to "YAZI TİPİ",
        "theme_portal" to "Portal (Aperture Science)",
        "app_theme" to "UYGULAMA TEMASI",
        "language" to "DİL",
        "current_lang" to "Mevcut Dil",
        "logo_and_branding" to "LOGO VE KURUMSAL KİMLİK",
        "reset_logo" to "LOGOYU SIFIRLA",
        "appearance_layout" to "GÖRÜNÜM VE YERLEŞİM",
        "sidebar_side" to "Sidebar Tarafı",
        "left" to "Sol",
        "right" to "Sağ",
        "clean_mode" to "Temiz Mod (Sade Sidebar)",
        "clean_mode_footer" to "Temiz modda uygulama isimleri gizlenir.",
        "standard_buttons" to "STANDART BUTONLAR",
        "shortcut_apps" to "KISAYOL UYGULAMALARI",
        "shortcut_apps_footer" to "Sidebar'da görünecek hızlı erişim uygulamaları.",
        "system_controls" to "SİSTEM KONTROLLERİ",
        "accessibility_footer" to "Geri ve Son Uygulamalar tuşlarının çalışması için bu servisin açık olması gerekir.",
        "no_shortcuts" to "Henüz kısayol eklenmemiş.",
        "swipe_gestures" to "KAYDIRMA HAREKETLERİ (SWIPE)",
        "swipe_up" to "YUKARI KAYDIRMA",
        "swipe_down" to "AŞAĞI KAYDIRMA",
        "button_settings" to "BUTON AYARLARI",
        "edit_layout" to "DÜZENİ DÜZENLE",
        "payment_app" to "ÖDEME UYGULAMASI",
        "home_management" to "ANA EKRAN YÖNETİMİ",
        "home_management_footer" to "Ana ekran kartlarını düzenleyebilir veya varsayılana dönebilirsiniz.",
        "profile_backup" to "PROFİL YEDEKLEMESİ",
        "profile_backup_footer" to "Tüm görünüm, sidebar, kart düzeni ve sürüş ayarlarını dosyaya kaydeder veya yükler.",
        "layout_presets" to "YERLEŞİM PAKETLERİ",
        "layout_presets_footer" to "Mevcut diziliminizi farklı isimlerle kaydedip sonra tekrar yükleyebilirsiniz.",
        "export" to "DIŞA AKTAR",
        "import" to "İÇE AKTAR",
        "preset_name" to "PAKET ADI",
        "save_current_layout" to "MEVCUT DİZİLİMİ KAYDET",
        "no_presets" to "Henüz kaydedilmiş bir paket bulunamadı.",
        "save_preset" to "DÜZENİ KAYDET",
        "load_preset" to "DÜZENİ YÜKLE",
        "nav_routes" to "ROTALARI YÖNET",
        "reset_layout" to "DİZİLİMİ SIFIRLA (FACTORY RESET)",
        "reset_layout_confirm" to "Mevcut ana ekran diziliminiz silinecek ve varsayılan düzene dönülecektir.",
        "drive_mode" to "SÜRÜŞ MODU",
        "obd_device" to "OBD BLUETOOTH CİHAZI",
        "park_bt_device" to "PARK İÇİN BLUETOOTH CİHAZI",
        "last_park" to "SON KAYITLI PARK YERİ",
        "left_panel" to "SOL PANEL GÖSTERGESİ",
        "fuel_price" to "LİTRE FİYATI",
        "receipt_scan" to "FİŞ TARAMA",
        "monthly_total" to "AYLIK TOPLAM HARCAMA",
        "recent_fillups" to "SON YAKIT DOLUMLARI",
        "date" to "TARİH",
        "liter" to "LİTRE",
        "total" to "TOPLAM",
        "route_details" to "ROTA DETAYLARI",
        "route_name" to "ROTA ADI",
        "route_name_hint" to "ÖRN: EV",
        "address_or_place" to "ADRES VEYA YER ADI",
        "address_hint" to "Konum adı girin",
        "drive_mode_footer" to "Sürüş modu ayarlarını yapılandırın.",
        "tab_app_drawer" to "UYGULAMALAR",
        "dept_name" to "Departman Adı",
        "keywords_hint" to "Anahtar Kelimeler (virgülle ayırın)",
        "keyword_count" to "anahtar kelime",
        "terminal_access" to "TERMİNAL ERİŞİMİ",
        "omnisearch_hint" to "OMNISEARCH — UYGULAMA, KİŞİ, WEB, SİSTEM...",
        "set_dept" to "DEPARTMAN ATA",
        "move_to_dept" to "DEPARTMANA TAŞI",
        "add_to_folder" to "KLASÖRE EKLE",
        "app_info" to "UYGULAMA BİLGİSİ",
        "hide_from_drawer" to "ÇEKMECEDEN GİZLE",
        "uninstall" to "KALDIR (SİL)",
        "assign_dept" to "DEPARTMAN SEÇ",
        "select_album" to "ALBÜM SEÇ",
        "all_favorites" to "TÜM FAVORİLER",
        "no_contacts" to "KİŞİ EKLENMEDİ",
        "add_contact" to "KİŞİ EKLE",
        "notif_perm_toast" to "Bildirimler için izin gereklidir.",
        "payment_offline" to "Ödeme sistemi çevrimdışı.",
        "notify_access" to "BİLDİRİM ERİŞİMİ",
        "location_access" to "KONUM ERİŞİMİ",
        "camera_access" to "KAMERA ERİŞİMİ",
        "usage_stats" to "KULLANIM VERİLERİ",
        "permissions" to "İZİNLER",
        "weather_searching" to "Konum aranıyor...",
        "weather_no_permission" to "Konum izni yok.",
        "weather_gps_off" to "GPS kapalı.",
        "weather_error" to "Hava durumu hatası.",
        "weather_location_ok" to "Konum aktif.",
        "disclosure_title" to "VERİ GÜVENLİĞİ BİLDİRİMİ",
        "disclosure_body" to "GT Launcher, terminal üzerinden kişilerinizde, takviminizde ve medyalarınızda arama yapabilmek için hassas izinlere ihtiyaç duyar. Tüm işlemler cihazınızda yerel olarak gerçekleşir.",
        "disclosure_authorize" to "YETKİLENDİR",
        "disclosure_restrict" to "KISITLA",
        "section_31" to "BÖLÜM 31 (GİZLİ)",
        "classified" to "GİZLİ VERİ",
        "ftl_speed" to "Işık Hızı (Animasyon)",
        "subgrid" to "Hassas Izgara (Yarım Adım)",
        "grid_width" to "Izgara Genişliği (1-6)",
        "grid_height" to "Izgara Yüksekliği (1-40)",
        "sidebar_logo_select" to "SİDEBAR LOGOSU SEÇ",
        "sidebar_logo_change" to "LOGOYU DEĞİŞTİR",
        "sidebar_visible_on" to "KENAR ÇUBUĞU: AÇIK",
        "sidebar_visible_off" to "KENAR ÇUBUĞU: GİZLİ",
        "add_shortcut" to "YENİ KISAYOL EKLE",
        "haptic_section" to "GERİ BİLDİRİM",
        "outer_corner" to "DIŞ KÖŞE",
        "inner_corner" to "İÇ KÖŞE",
        "width_dp" to "GENİŞLİK (DP)",
        "new_dept" to "YENİ DEPARTMAN",
        "edit_dept" to "DEPARTMANI DÜZENLE",
        "edit_fast_dial" to "HIZLI ARAMAYI DÜZENLE",
        "dept_management" to "DEPARTMAN YÖNETİMİ",
        "add_dept" to "YENİ DEPARTMAN EKLE",
        "factory_reset" to "FABRİKA AYARLARINA DÖN",
        "profile_exported" to "PROFİL DIŞA AKTARILDI",
        "profile_imported" to "PROFİL İÇE AKTARILDI",
        "invalid_profile" to "HATA: Geçersiz profil dosyası",
        "layout_reset_done" to "DİZİLİM SIFIRLANDI",
        "saved_toast" to "KAYDEDİLDİ",
        "wallpaper_settings" to "SİSTEM DUVAR KAĞIDI AYARLARI",
        "typography_label" to "TİPOGRAFİ",
        "sec_appearance" to "Tema, renkler ve görsel stil",
        "sec_system" to "Donanım, kenar çubuğu ve düzen",
        "sec_apps" to "Uygulama çekmecesi ve departmanlar",
        "sec_drive" to "Araç modu, OBD ve yakıt takibi",
        "sec_about" to "Sürüm bilgisi ve izinler",
        "tab_interface" to "ARAYÜZ",
        "tab_vehicle" to "ARAÇ",
        "tab_terminal" to "TERMİNAL",
        "sec_interface" to "Görünüm, kenar çubuğu ve düzen ayarları",
        "sec_vehicle" to "OBD, sürüş modu ve araç verileri",
        "sec_terminal" to "Sistem statüsü ve teknik dökümantasyon",
        "sec_data" to "Yedekleme, paketler ve sistem verileri",
        "sec_remote" to "Wear OS ve çevresel cihaz bağlantıları",
        "sidebar_behavior" to "SIDEBAR DAVRANIŞI",
        "collapsible_mode" to "OTOMATİK GİZLEME (COLLAPSIBLE)",
        "autohide_delay" to "GİZLEME GECİKMESİ (MS)",
        "swipe_area" to "KAYDIRMA ALANI",
        "swipe_area_full" to "Tüm Ekran Kenarı",
        "restore_behavior" to "GERİ GETİRME DAVRANIŞI",
        "restore_temp" to "Geçici Göster (Auto-hide)",
        "restore_perm" to "Kalıcı Aç (Ayarı Değiştir)",
        "show_peek_area" to "PEEK ŞERİDİNİ GÖSTER",
        "sidebar_behavior_footer" to "Sidebar'ın nasıl açılıp kapanacağını buradan ayarlayabilirsiniz.",
        "hidden_apps_title" to "GİZLİ UYGULAMALAR",
        "unhide" to "GERİ GETİR (GÖSTER)",
        "anomaly_detected" to "ANOMALİ TESPİT EDİLDİ",
        "engine_fault" to "MOTOR ARIZASI TESPİT EDİLDİ",
        "engine_overheat" to "MOTOR AŞIRI ISINIYOR!",
        "check_engineering" to "MÜHENDİSLİK PANELİNİ KONTROL EDİN",
        "tab_remote" to "REMOTE",
        "sec_remote" to "Wear OS ve çevresel cihaz bağlantıları",
        "remote_status" to "UZAKTAN ERİŞİM PROTOKOLÜ",
        "connected_watch" to "BAĞLI SAAT",
        "no_watch_connected" to "HARİCİ CİHAZ BULUNAMADI",
        "remote_capabilities" to "ERİŞİM YETENEKLERİ",
        "drawer_view_mode" to "GÖRÜNÜM MODU",
        "view_mode_list" to "LİSTE",
        "view_mode_grid" to "IZGARA",
        "recently_used" to "SON KULLANILANLAR",
        "recently_installed" to "SON YÜKLENENLER"
    )

    /**
     * English table. get uses it for every language code other than "TR", so it also serves
     * unknown or misspelled codes. Its keys must match the Turkish table exactly. A key spelled
     * differently here resolves only in Turkish.
     */
    private val en = mapOf(
        "all_apps" to "ALL APPLICATIONS",
        "recent_apps" to "RECENTLY USED",
        "search" to "SEARCH...",
        "settings" to "SETTINGS",
        "save" to "SAVE",
        "cancel" to "CANCEL",
        "ok" to "OK",
        "delete" to "DELETE",
        "close" to "CLOSE",
        "reset" to "RESET",
        "on" to "ON",
        "off" to "OFF",
        "granted" to "GRANTED",
        "pending" to "PENDING",
        "copy" to "COPY",
        "save_now" to "SAVE NOW",
        "select_app" to "SELECT APP",
        "none_clear" to "NONE (Clear)",
        "edit_mode_add" to "ADD CARD",
        "edit_mode_exit" to "EXIT EDIT MODE",
        "wallpaper_chooser" to "Select Wallpaper",
        "tab_hardware" to "HARDWARE",
        "tab_appearance" to "APPEARANCE",
        "tab_sidebar" to "SIDEBAR",
        "tab_layout" to "LAYOUT",
        "tab_about" to "ABOUT",
        "tab_data" to "DATA SYSTEMS",
        "tab_remote" to "REMOTE",
        "system_config" to "SYSTEM CONFIGURATION",
        "wifi" to "WIFI CONNECTIVITY",
        "bluetooth" to "BLUETOOTH",
        "flashlight" to "FLASHLIGHT",
        "haptic_strength" to "HAPTIC STRENGTH",
        "haptic_feedback" to "HAPTIC FEEDBACK",
        "bt_parking" to "BT PARKING RECORD",
        "select_bt_device" to "Select Device",
        "system_settings" to "SYSTEM SETTINGS",
        "quick_controls" to "QUICK CONTROLS",
        "sensor_footer" to "Manage device sensors and system settings.",
        "haptic_footer" to "Adjust touch feedback intensity.",
        "header_branding" to "HEADER BRANDING",
        "primary_title" to "PRIMARY TITLE",
        "subtitle" to "SUBTITLE",
        "header_branding_footer" to "Corporate identity text displayed on the home screen header.",
        "theme_color_palette" to "THEME & COLOR PALETTE",
        "themes" to "THEMES",
        "hourly_theme" to "HOURLY AUTO THEME",
        "battery_adaptive" to "BATTERY LEVEL (RED ALERT)",
        "weather_adaptive" to "WEATHER BASED (BLUE RAIN)",
        "adaptive_footer" to "Adaptive themes change color based on environmental conditions.",
        "custom_colors" to "CUSTOM COLOR SETTINGS",
        "custom_theme" to "CUSTOM THEME COLORS",
        "primary_color" to "Primary Color",
        "secondary_color" to "Secondary Color",
        "tertiary_color" to "Tertiary Color",
        "display_mode" to "DISPLAY MODE",
        "dark_mode" to "DARK",
        "light_mode" to "LIGHT",
        "visual_style" to "VISUAL STYLE",
        "glassmorphism" to "Glassmorphism (Glass Effect)",
        "classic" to "Classic (Opaque)",
        "corner_radius" to "CORNER RADIUS (dp)",
        "card_opacity" to "CARD OPACITY",
        "select_bg" to "SELECT BACKGROUND IMAGE",
        "reset_bg" to "RESET BACKGROUND",
        "wallpaper" to "WALLPAPER",
        "icon_pack" to "ICON PACK",
        "typography" to "TYPOGRAPHY",
        "theme_portal" to "Portal (Aperture Science)",
        "app_theme" to "APPLICATION THEME",
        "language" to "LANGUAGE",
        "current_lang" to "Current Language",
        "logo_and_branding" to "LOGO & BRANDING",
        "reset_logo" to "RESET LOGO",
        "appearance_layout" to "APPEARANCE & LAYOUT",
        "sidebar_side" to "Sidebar Position",
        "left" to "Left",
        "right" to "Right",
        "clean_mode" to "Clean Mode (Simple Sidebar)",
        "clean_mode_footer" to "App names are hidden in clean mode.",
        "standard_buttons" to "STANDARD BUTTONS",
        "shortcut_apps" to "SHORTCUT APPS",
        "shortcut_apps_footer" to "Quick access apps shown in the sidebar.",
        "system_controls" to "SYSTEM CONTROLS",
        "accessibility_footer" to "Accessibility service must be active for Back and Recents buttons to work.",
        "no_shortcuts" to "No shortcuts added yet.",
        "swipe_gestures" to "SWIPE GESTURES",
        "swipe_up" to "SWIPE UP",
        "swipe_down" to "SWIPE DOWN",
        "button_settings" to "BUTTON SETTINGS",
        "edit_layout" to "EDIT LAYOUT",
        "payment_app" to "PAYMENT APP",
        "home_management" to "HOME SCREEN MANAGEMENT",
        "home_management_footer" to "Edit home screen cards or restore defaults.",
        "profile_backup" to "PROFILE BACKUP",
        "profile_backup_footer" to "Save or load all appearance, sidebar, card layout, and drive settings to a file.",
        "layout_presets" to "LAYOUT PRESETS",
        "layout_presets_footer" to "Save your current layout under different names and reload later.",
        "export" to "EXPORT",
        "import" to "IMPORT",
        "preset_name" to "PRESET NAME",
        "save_current_layout" to "SAVE CURRENT LAYOUT",
        "no_presets" to "No saved presets found.",
        "save_preset" to "SAVE LAYOUT",
        "load_preset" to "LOAD LAYOUT",
        "nav_routes" to "MANAGE ROUTES",
        "reset_layout" to "RESET LAYOUT (FACTORY RESET)",
        "reset_layout_confirm" to "Your current home screen layout will be deleted and restored to the default layout.",
        "drive_mode" to "DRIVE MODE",
        "obd_device" to "OBD BLUETOOTH DEVICE",
        "park_bt_device" to "BLUETOOTH DEVICE FOR PARKING",
        "last_park" to "LAST SAVED PARKING SPOT",
        "left_panel" to "LEFT PANEL DISPLAY",
        "fuel_price" to "FUEL PRICE",
        "receipt_scan" to "SCAN RECEIPT",
        "monthly_total" to "MONTHLY TOTAL EXPENSE",
        "recent_fillups" to "RECENT FUEL FILLUPS",
        "date" to "DATE",
        "liter" to "LITERS",
        "total" to "TOTAL",
        "route_details" to "ROUTE DETAILS",
        "route_name" to "ROUTE NAME",
        "route_name_hint" to "E.G. HOME",
        "address_or_place" to "ADDRESS OR PLACE NAME",
        "address_hint" to "Enter location name",
        "drive_mode_footer" to "Configure drive mode settings.",
        "tab_app_drawer" to "APPS",
        "dept_name" to "Department Name",
        "keywords_hint" to "Keywords (comma separated)",
        "keyword_count" to "keywords",
        "terminal_access" to "TERMINAL ACCESS",
        "omnisearch_hint" to "OMNISEARCH — APP, CONTACT, WEB, SYSTEM...",
        "set_dept" to "SET DEPARTMENT",
        "move_to_dept" to "MOVE TO DEPARTMENT",
        "add_to_folder" to "ADD TO FOLDER",
        "app_info" to "APP INFO",
        "hide_from_drawer" to "HIDE FROM DRAWER",
        "uninstall" to "UNINSTALL",
        "assign_dept" to "ASSIGN DEPARTMENT",
        "select_album" to "SELECT ALBUM",
        "all_favorites" to "ALL FAVORITES",
        "no_contacts" to "NO CONTACTS ADDED",
        "add_contact" to "ADD CONTACT",
        "notif_perm_toast" to "Notification access required.",
        "payment_offline" to "Payment system offline.",
        "notify_access" to "NOTIFICATION ACCESS",
        "location_access" to "LOCATION ACCESS",
        "camera_access" to "CAMERA ACCESS",
        "usage_stats" to "USAGE STATISTICS",
        "permissions" to "PERMISSIONS",
        "weather_searching" to "Scanning location...",
        "weather_no_permission" to "No location permission.",
        "weather_gps_off" to "GPS off.",
        "weather_error" to "Weather error.",
        "weather_location_ok" to "Location locked.",
        "disclosure_title" to "DATA SAFETY DISCLOSURE",
        "disclosure_body" to "GT Launcher requires sensitive permissions to search contacts, calendar, and media via the terminal. All processing occurs locally on your device.",
        "disclosure_authorize" to "AUTHORIZE",
        "disclosure_restrict" to "RESTRICT",
        "section_31" to "SECTION 31 (CLASSIFIED)",
        "classified" to "CLASSIFIED DATA",
        "ftl_speed" to "FTL Speed (Animations)",
        "subgrid" to "Experimental Subgrid",
        "grid_width" to "Grid Width (1-6)",
        "grid_height" to "Grid Height (1-40)",
        "sidebar_logo_select" to "SELECT SIDEBAR LOGO",
        "sidebar_logo_change" to "CHANGE LOGO",
        "sidebar_visible_on" to "SIDEBAR: VISIBLE",
        "sidebar_visible_off" to "SIDEBAR: HIDDEN",
        "add_shortcut" to "ADD SHORTCUT",
        "haptic_section" to "HAPTIC FEEDBACK",
        "outer_corner" to "OUTER CORNER",
        "inner_corner" to "INNER CORNER",
        "width_dp" to "WIDTH (DP)",
        "new_dept" to "NEW DEPARTMENT",
        "edit_dept" to "EDIT DEPARTMENT",
        "edit_fast_dial" to "EDIT FAST DIAL",
        "dept_management" to "DEPARTMENT MANAGEMENT",
        "add_dept" to "ADD NEW DEPARTMENT",
        "factory_reset" to "FACTORY RESET",
        "profile_exported" to "PROFILE EXPORTED",
        "profile_imported" to "PROFILE IMPORTED",
        "invalid_profile" to "ERROR: Invalid profile file",
        "layout_reset_done" to "LAYOUT RESET",
        "saved_toast" to "SAVED",
        "wallpaper_settings" to "SYSTEM WALLPAPER SETTINGS",
        "typography_label" to "TYPOGRAPHY",
        "sec_appearance" to "Theme, colors & visual style",
        "sec_system" to "Hardware, sidebar & layout",
        "sec_apps" to "App drawer & departments",
        "sec_drive" to "Drive mode, OBD & fuel tracking",
        "sec_about" to "Version info & permissions",
        "tab_interface" to "INTERFACE",
        "tab_vehicle" to "VEHICLE",
        "tab_terminal" to "TERMINAL",
        "sec_interface" to "Appearance, sidebar and layout settings",
        "sec_vehicle" to "OBD, drive mode and vehicle statistics",
        "sec_terminal" to "System status and technical data",
        "sec_data" to "Backup, packs and system data",
        "sidebar_behavior" to "SIDEBAR BEHAVIOR",
        "collapsible_mode" to "AUTO-HIDE (COLLAPSIBLE)",
        "autohide_delay" to "HIDE DELAY (MS)",
        "swipe_area" to "SWIPE AREA",
        "swipe_area_full" to "Full Screen Edge",
        "restore_behavior" to "RESTORE BEHAVIOR",
        "restore_temp" to "Temporary (Auto-hides)",
        "restore_perm" to "Permanent (Toggles setting)",
        "show_peek_area" to "SHOW PEEK STRIP",
        "sidebar_behavior_footer" to "Configure how the sidebar opens and closes.",
        "hidden_apps_title" to "HIDDEN APPLICATIONS",
        "unhide" to "RESTORE (SHOW)",
        "anomaly_detected" to "ANOMALY DETECTED",
        "engine_fault" to "ENGINE FAULT DETECTED",
        "engine_overheat" to "ENGINE OVERHEATING!",
        "check_engineering" to "CHECK ENGINEERING PANEL",
        "tab_remote" to "REMOTE",
        "sec_remote" to "Wear OS and peripheral connections",
        "remote_status" to "REMOTE PROTOCOL STATUS",
        "connected_watch" to "CONNECTED WATCH",
        "no_watch_connected" to "NO EXTERNAL NODE DETECTED",
        "remote_capabilities" to "REMOTE CAPABILITIES",
        "drawer_view_mode" to "VIEW MODE",
        "view_mode_list" to "LIST",
        "view_mode_grid" to "GRID",
        "recently_used" to "RECENTLY USED",
        "recently_installed" to "RECENTLY INSTALLED"
    )

    // Falls back to the key itself when the current language has no entry for it.
    private fun get(key: String): String {
        // Looks up the key in the table for the current language only. There is no cross-language
        // fallback: a key absent from the active table returns the key itself, never the other
        // language's text. Reading lang here registers the snapshot
        // read that drives recomposition.
        return if (lang == "TR") tr[key] ?: key else en[key] ?: key
    }

    /**
     * The only property that does not go through get. It returns a literal, so the text is the
     * same in both languages and reading it does not subscribe a composable to language changes.
     * To change it, edit this getter, not the tables.
     */
    val appName get() = "GT LAUNCHER"
    /**
     * Each getter from here down calls get with a fixed key on every access; nothing is cached. A
     * read right after setLanguage("EN") already returns the English text. A caller that stores
     * the returned String, for example in a remembered value, keeps the old language.
     */
    val allApps get() = get("all_apps")
    val recentApps get() = get("recent_apps")
    val search get() = get("search")
    val settings get() = get("settings")
    val save get() = get("save")
    val cancel get() = get("cancel")
    val ok get() = get("ok")
    val delete get() = get("delete")
    val close get() = get("close")
    val reset get() = get("reset")
    val on get() = get("on")
    val off get() = get("off")
    val granted get() = get("granted")
    val pending get() = get("pending")
    val copy get() = get("copy")
    /**
     * Most property names are the camelCase form of their key, as with saveNow and "save_now". The
     * key is a plain string, so a mistyped key still compiles and only shows up at runtime in the
     * displayed text.
     */
    val saveNow get() = get("save_now")
    val selectApp get() = get("select_app")
    val noneClear get() = get("none_clear")
    val editModeAdd get() = get("edit_mode_add")
    val editModeExit get() = get("edit_mode_exit")
    val wallpaperChooser get() = get("wallpaper_chooser")

    /**
     * Tab labels. tabSidebar resolves to "SIDEBAR" and tabRemote to "REMOTE" in both tables, so
     * these two do not visibly change when the language is switched.
     */
    val tabHardware get() = get("tab_hardware")
    val tabAppearance get() = get("tab_appearance")
    val tabSidebar get() = get("tab_sidebar")
    val tabLayout get() = get("tab_layout")
    val tabAbout get() = get("tab_about")
    /**
     * tabInterface, tabVehicle and tabTerminal read keys defined near the end of both tables, not
     * next to the earlier tab keys. Search by key string, not by table position, when editing
     * them.
     */
    val tabInterface get() = get("tab_interface")
    val tabVehicle get() = get("tab_vehicle")
    val tabTerminal get() = get("tab_terminal")
    val tabData get() = get("tab_data")
    val tabRemote get() = get("tab_remote")

    /**
     * Hardware section labels. The texts hold no placeholders, so each is returned exactly as
     * stored.
     */
    val systemConfig get() = get("system_config")
    val wifi get() = get("wifi")
    val bluetooth get() = get("bluetooth")
    val flashlight get() = get("flashlight")
    val hapticStrength get() = get("haptic_strength")
    val btParking get() = get("bt_parking")
    val selectBtDevice get() = get("select_bt_device")
    val systemSettings get() = get("system_settings")
    val quickControls get() = get("quick_controls")
    /**
     * hapticFeedback and hapticStrength read separate keys with different text in each table.
     * Picking one property over the other changes the label shown.
     */
    val hapticFeedback get() = get("haptic_feedback")
    val sensorFooter get() = get("sensor_footer")
    val hapticFooter get() = get("haptic_footer")

    /**
     * headerBranding resolves to "HEADER BRANDING" in both tables. Only its neighbours change with
     * the language.
     */
    val headerBranding get() = get("header_branding")
    val primaryTitle get() = get("primary_title")
    val subtitle get() = get("subtitle")
    val headerBrandingFooter get() = get("header_branding_footer")

    /**
     * batteryAdaptive and weatherAdaptive keep the parenthetical names "RED ALERT" and "BLUE RAIN"
     * in both languages, so those parts of the labels stay the same after a switch.
     */
    val themeColorPalette get() = get("theme_color_palette")
    val themes get() = get("themes")
    val hourlyTheme get() = get("hourly_theme")
    val batteryAdaptive get() = get("battery_adaptive")
    val weatherAdaptive get() = get("weather_adaptive")
    val adaptiveFooter get() = get("adaptive_footer")
    val customColors get() = get("custom_colors")
    val customTheme get() = get("custom_theme")
    val primaryColor get() = get("primary_color")
    val secondaryColor get() = get("secondary_color")
    val tertiaryColor get() = get("tertiary_color")

    /**
     * cornerRadius embeds its unit "(dp)" in the stored text. The label does not read any radius
     * value.
     */
    val visualStyle get() = get("visual_style")
    val displayMode get() = get("display_mode")
    val darkMode get() = get("dark_mode")
    val lightMode get() = get("light_mode")
    val glassmorphism get() = get("glassmorphism")
    val classic get() = get("classic")
    val cornerRadius get() = get("corner_radius")
    val cardOpacity get() = get("card_opacity")
    val selectBg get() = get("select_bg")
    val resetBg get() = get("reset_bg")
    val wallpaper get() = get("wallpaper")
    val iconPack get() = get("icon_pack")
    val typography get() = get("typography")
    val themePortal get() = get("theme_portal")
    val appTheme get() = get("app_theme")
    /**
     * language and currentLang are themselves translated. The language picker's own label changes
     * as soon as setLanguage runs. themePortal resolves to the same text in both tables.
     */
    val language get() = get("language")
    val currentLang get() = get("current_lang")
    val logoAndBranding get() = get("logo_and_branding")
    val resetLogo get() = get("reset_logo")

    /**
     * Sidebar placement labels. The left and right properties return only the words; they do not
     * describe which side is active.
     */
    val appearanceLayout get() = get("appearance_layout")
    val sidebarSide get() = get("sidebar_side")
    val left get() = get("left")
    val right get() = get("right")
    val cleanMode get() = get("clean_mode")
    val cleanModeFooter get() = get("clean_mode_footer")
    val standardButtons get() = get("standard_buttons")
    val shortcutApps get() = get("shortcut_apps")
    val shortcutAppsFooter get() = get("shortcut_apps_footer")
    val systemControls get() = get("system_controls")
    val accessibilityFooter get() = get("accessibility_footer")
    val noShortcuts get() = get("no_shortcuts")
    val swipeGestures get() = get("swipe_gestures")
    val swipeUp get() = get("swipe_up")
    val swipeDown get() = get("swipe_down")
    val buttonSettings get() = get("button_settings")

    /**
     * autoHideDelay reads "autohide_delay", whose casing differs from the property name, so search
     * for the key string when tracing it. The stored text includes the unit "(MS)" as plain text.
     */
    val sidebarBehavior get() = get("sidebar_behavior")
    val collapsibleMode get() = get("collapsible_mode")
    val autoHideDelay get() = get("autohide_delay")
    val swipeArea get() = get("swipe_area")
    val swipeAreaFull get() = get("swipe_area_full")
    val restoreBehavior get() = get("restore_behavior")
    val restoreTemp get() = get("restore_temp")
    val restorePerm get() = get("restore_perm")
    val showPeekArea get() = get("show_peek_area")
    val sidebarBehaviorFooter get() = get("sidebar_behavior_footer")

    /**
     * Layout, preset and backup labels. resetLayout's English text also contains "FACTORY RESET",
     * but it is a different key from factoryReset further down, and the two can be edited
     * independently.
     */
    val editLayout get() = get("edit_layout")
    val paymentApp get() = get("payment_app")
    val homeManagement get() = get("home_management")
    val homeManagementFooter get() = get("home_management_footer")
    val profileBackup get() = get("profile_backup")
    val profileBackupFooter get() = get("profile_backup_footer")
    val layoutPresets get() = get("layout_presets")
    val layoutPresetsFooter get() = get("layout_presets_footer")
    val export get() = get("export")
    /**
     * import_ reads the key "import"; the property name and the key are not the same string.
     */
    val import_ get() = get("import")
    val presetName get() = get("preset_name")
    val saveCurrentLayout get() = get("save_current_layout")
    val noPresets get() = get("no_presets")
    val savePreset get() = get("save_preset")
    val loadPreset get() = get("load_preset")
    val navRoutes get() = get("nav_routes")
    val resetLayout get() = get("reset_layout")
    val resetLayoutConfirm get() = get("reset_layout_confirm")

    /**
     * Drive-mode and fuel labels. fuelPrice and liter carry no currency or number formatting; they
     * return only the label text.
     */
    val driveMode get() = get("drive_mode")
    val obdDevice get() = get("obd_device")
    val parkBtDevice get() = get("park_bt_device")
    val lastPark get() = get("last_park")
    val leftPanel get() = get("left_panel")
    val fuelPrice get() = get("fuel_price")
    val receiptScan get() = get("receipt_scan")
    val monthlyTotal get() = get("monthly_total")
    val recentFillups get() = get("recent_fillups")
    /**
     * date, liter and total are single-word labels with one fixed string per language.
     */
    val date get() = get("date")
    val liter get() = get("liter")
    val total get() = get("total")
    val routeDetails get() = get("route_details")
    val routeName get() = get("route_name")
    val routeNameHint get() = get("route_name_hint")
    val addressOrPlace get() = get("address_or_place")
    val addressHint get() = get("address_hint")
    val driveModeFooter get() = get("drive_mode_footer")

    /**
     * App drawer labels. keywordCount holds only a noun, with no number placeholder and no plural
     * variants. Each language returns one fixed string whatever it is shown next to.
     */
    val tabAppDrawer get() = get("tab_app_drawer")
    val deptName get() = get("dept_name")
    val keywordsHint get() = get("keywords_hint")
    val keywordCount get() = get("keyword_count")
    val drawerViewMode get() = get("drawer_view_mode")
    val viewModeList get() = get("view_mode_list")
    val viewModeGrid get() = get("view_mode_grid")
    val terminalAccess get() = get("terminal_access")
    /**
     * omniSearchHint reads "omnisearch_hint". The property's capital S has no counterpart in the
     * key.
     */
    val omniSearchHint get() = get("omnisearch_hint")
    /**
     * setDepartment reads "set_dept" and assignDepartment reads "assign_dept". The property names
     * are longer than their keys, so a search for the property name will not find the table entry.
     */
    val setDepartment get() = get("set_dept")
    val moveToDept get() = get("move_to_dept")
    val addToFolder get() = get("add_to_folder")
    val appInfo get() = get("app_info")
    val hideFromDrawer get() = get("hide_from_drawer")
    val uninstall get() = get("uninstall")
    val assignDepartment get() = get("assign_dept")
    val selectAlbum get() = get("select_album")
    val allFavorites get() = get("all_favorites")
    val recentlyUsed get() = get("recently_used")
    val recentlyInstalled get() = get("recently_installed")

    /**
     * Contact and toast texts. notifPermToast and paymentOffline are full sentences ending in a
     * period in both tables.
     */
    val noContacts get() = get("no_contacts")
    val addContact get() = get("add_contact")
    val notifPermToast get() = get("notif_perm_toast")
    val paymentOffline get() = get("payment_offline")

    /**
     * Permission row labels. Each resolves through the same lookup with no state of its own.
     */
    val notifyAccess get() = get("notify_access")
    val locationAccess get() = get("location_access")
    val cameraAccess get() = get("camera_access")
    val usageStats get() = get("usage_stats")
    val permissions get() = get("permissions")
    
    /**
     * Five weather status messages, each under its own key. Callers choose the property that
     * matches the current status; get does not look at any weather state.
     */
    val weatherSearching get() = get("weather_searching")
    val weatherNoPermission get() = get("weather_no_permission")
    val weatherGpsOff get() = get("weather_gps_off")
    val weatherError get() = get("weather_error")
    val weatherLocationOk get() = get("weather_location_ok")

    /**
     * Data-disclosure dialog texts. The body names "GT Launcher" inside both tables, separately
     * from the appName literal. Renaming the launcher means changing appName and both
     * disclosure_body entries.
     */
    val disclosureTitle get() = get("disclosure_title")
    val disclosureBody get() = get("disclosure_body")
    val disclosureAuthorize get() = get("disclosure_authorize")
    val disclosureRestrict get() = get("disclosure_restrict")

    /**
     * hiddenAppsTitle and unhide read "hidden_apps_title" and "unhide", which sit near the end of
     * both tables.
     */
    val hiddenAppsTitle get() = get("hidden_apps_title")
    val unhide get() = get("unhide")
    /**
     * section31 reads "section_31"; the underscore before the digits is in the key only.
     */
    val section31 get() = get("section_31")
    val classified get() = get("classified")

    /**
     * fasterThanLight reads "ftl_speed". The property name does not match the key, so search for
     * the key string when tracing it.
     */
    val fasterThanLight get() = get("ftl_speed")
    val subgrid get() = get("subgrid")
    /**
     * gridWidth and gridHeight embed the ranges "1-6" and "1-40" as literal text in both tables.
     * The labels do not read any numeric limit, so a new range has to be typed into both entries.
     */
    val gridWidth get() = get("grid_width")
    val gridHeight get() = get("grid_height")
    val sidebarLogoSelect get() = get("sidebar_logo_select")
    val sidebarLogoChange get() = get("sidebar_logo_change")
    val sidebarVisibleOn get() = get("sidebar_visible_on")
    val sidebarVisibleOff get() = get("sidebar_visible_off")
    val addShortcut get() = get("add_shortcut")
    val hapticSection get() = get("haptic_section")
    val outerCorner get() = get("outer_corner")
    val innerCorner get() = get("inner_corner")
    val widthDp get() = get("width_dp")

    /**
     * Department and fast-dial dialog labels. newDept and addDept are separate keys with different
     * text.
     */
    val newDept get() = get("new_dept")
    val editDept get() = get("edit_dept")
    val editFastDial get() = get("edit_fast_dial")
    val deptManagement get() = get("dept_management")
    val addDept get() = get("add_dept")

    /**
     * Status texts shown after backup and reset actions, plus the factoryReset label. Each is one
     * fixed string per language.
     */
    val factoryReset get() = get("factory_reset")
    val profileExported get() = get("profile_exported")
    val profileImported get() = get("profile_imported")
    /**
     * invalidProfile's stored text already begins with an error prefix in each language. Callers
     * show it as is rather than adding their own prefix.
     */
    val invalidProfile get() = get("invalid_profile")
    val layoutResetDone get() = get("layout_reset_done")
    val savedToast get() = get("saved_toast")

    /**
     * wallpaperSettings is a different key from wallpaper and wallpaperChooser, and each of the
     * three has its own text.
     */
    val wallpaperSettings get() = get("wallpaper_settings")
    val typographyLabel get() = get("typography_label")

    /**
     * Section subtitles. An entry missing from the active language table would show the raw key
     * instead of text.
     */
    val secAppearance get() = get("sec_appearance")
    val secSystem get() = get("sec_system")
    val secApps get() = get("sec_apps")
    val secDrive get() = get("sec_drive")
    val secAbout get() = get("sec_about")
    /**
     * secInterface, secVehicle, secTerminal, secData and secRemote read keys defined near the end
     * of both tables, not next to the other sec_ keys.
     */
    val secInterface get() = get("sec_interface")
    val secVehicle get() = get("sec_vehicle")
    val secTerminal get() = get("sec_terminal")
    val secData get() = get("sec_data")
    val secRemote get() = get("sec_remote")

    /**
     * Remote and external-device labels. noWatchConnected has different wording in the two tables,
     * so the two texts are not literal translations and should be checked one by one when edited.
     */
    val remoteStatus get() = get("remote_status")
    val connectedWatch get() = get("connected_watch")
    val noWatchConnected get() = get("no_watch_connected")
    val remoteCapabilities get() = get("remote_capabilities")
    /**
     * Engine alert texts. engineOverheat ends with an exclamation mark in both tables, and
     * anomalyDetected and checkEngineering are plain uppercase labels.
     */
    val anomalyDetected get() = get("anomaly_detected")
    val engineFault get() = get("engine_fault")
    val engineOverheat get() = get("engine_overheat")
    /**
     * Last getter. Adding a label takes a key in the Turkish table, the same key in the English
     * table, and a getter here that passes that key to get.
     */
    val checkEngineering get() = get("check_engineering")
}
