/*
 * Holds the launcher's fixed colour constants as one object of Compose colours, and maps Turkish
 * category names to colours. The palettes in WelbebexTheme take their primary, dark, light and
 * deep shades from the vibrant families here. lightVariant takes its background, surface and text
 * roles from the light-mode set. Every value is a plain val read directly, and nothing here
 * changes at runtime.
 */
package com.welbebex.launcher.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * WELBEBEX renk paleti.
 */
object WelbebexColors {
    /**
     * Colours are written as 0xAARRGGBB longs, so the first byte after 0x is alpha. Every entry in
     * this object is fully opaque except transparentBlack.
     */
    val black = Color(0xFF000000)
    val orange = Color(0xFFFF9900)
    val tangerine = Color(0xFFFF7700)
    val gold = Color(0xFFFFCC66)
    val red = Color(0xFFCC6666)
    val burgundy = Color(0xFFAA4444)
    val blue = Color(0xFF9999CC)
    val lavender = Color(0xFFCC99CC)
    val violet = Color(0xFF9977AA)
    val galaxyBlue = Color(0xFF222244)
    val rust = Color(0xFF553311)
    val yellow = Color(0xFFFFDD44)
    val white = Color(0xFFFFFFFF)
    val green = Color(0xFF00CC00)
    val paleCanary = Color(0xFFFFFF99)
    val tan = Color(0xFFFFCC99)
    val peach = Color(0xFFFF9966)
    val cream = Color(0xFFFFEECC)
    val gray = Color(0xFF666666)
    val darkGray = Color(0xFF333333)
    /**
     * An alpha byte of 0x80 (128 of 255) makes this black roughly half opaque, so whatever lies
     * underneath shows through.
     */
    val transparentBlack = Color(0x80000000)

    // Surfaces & Background
    val deepSpaceBg = Color(0xFF131313)
    val surfaceLow = Color(0xFF0E0E0E)
    val surfaceHigh = Color(0xFF2A2A2A)
    val surfaceBright = Color(0xFF393939)
    val onSurfaceHUD = Color(0xFFE2E2E2)

    // Light Mode Surfaces (Aydınlık Durum)
    val lightBg = Color(0xFFFFFFFF)
    val lightSurface = Color(0xFFF5F5F5)
    val lightSurfaceLow = Color(0xFFEAEAEA)
    /**
     * lightVariant uses this one value for both surfaceContainerHigh and surfaceVariant, so
     * changing it shifts both roles in light mode.
     */
    val lightSurfaceHigh = Color(0xFFD8D8D8)
    val lightSurfBright = Color(0xFFC8C8C8)
    /**
     * lightVariant applies this to both onBackground and onSurface, so it is the text colour over
     * every light background and surface.
     */
    val lightOnSurface = Color(0xFF1A1A1A)

    // Elbow frame colors (Orange top, Violet bottom)
    val elbowTop = orange
    val elbowBottom = violet

    // Vibrant theme colors
    // BLUE
    val vibrantBlue = Color(0xFF4DA6FF)
    /**
     * Each vibrant family has a base plus Dark, Light and Deep shades. The palettes in
     * WelbebexTheme mostly use the base as primary and accent, and these three as primaryDark,
     * primaryLight and accentDeep.
     */
    val vibrantBlueDark = Color(0xFF2D7DD2)
    val vibrantBlueLight = Color(0xFF7EC8FF)
    val vibrantBlueDeep = Color(0xFF1A5490)
    // ORANGE
    val vibrantOrange = Color(0xFFFF8C42)
    val vibrantOrangeDark = Color(0xFFE86A17)
    val vibrantOrangeLight = Color(0xFFFFAB73)
    val vibrantOrangeDeep = Color(0xFFBF5700)
    // RED
    val vibrantRed = Color(0xFFFF6B6B)
    val vibrantRedDark = Color(0xFFE84545)
    val vibrantRedLight = Color(0xFFFF9999)
    val vibrantRedDeep = Color(0xFFB83232)
    // GREEN
    val vibrantGreen = Color(0xFF4ADE80)
    val vibrantGreenDark = Color(0xFF22C55E)
    val vibrantGreenLight = Color(0xFF86EFAC)
    val vibrantGreenDeep = Color(0xFF15803D)
    // YELLOW
    val vibrantYellow = Color(0xFFFCD34D)
    val vibrantYellowDark = Color(0xFFEAB308)
    val vibrantYellowLight = Color(0xFFFDE68A)
    val vibrantYellowDeep = Color(0xFFB59505)
    // NAVY
    val vibrantNavy = Color(0xFF6366F1)
    val vibrantNavyDark = Color(0xFF4F46E5)
    val vibrantNavyLight = Color(0xFF818CF8)
    val vibrantNavyDeep = Color(0xFF3730A3)
    // PURPLE
    val vibrantPurple = Color(0xFF9333EA)
    val vibrantPurpleDark = Color(0xFF7E22CE)
    val vibrantPurpleLight = Color(0xFFA855F7)
    val vibrantPurpleDeep = Color(0xFF581C87)
    // TEAL
    val vibrantTeal = Color(0xFF14B8A6)
    val vibrantTealDark = Color(0xFF0D9488)
    val vibrantTealLight = Color(0xFF2DD4BF)
    val vibrantTealDeep = Color(0xFF0F766E)
    // MAGENTA
    val vibrantMagenta = Color(0xFFE11D48)
    val vibrantMagentaDark = Color(0xFFBE123C)
    val vibrantMagentaLight = Color(0xFFFB7185)
    val vibrantMagentaDeep = Color(0xFF9F1239)
    // ROSE
    val vibrantRose = Color(0xFFFF6B9D)
    val vibrantRoseDark = Color(0xFFE04880)
    val vibrantRoseLight = Color(0xFFFFADCC)
    val vibrantRoseDeep = Color(0xFF9B2857)
    // CYAN
    val vibrantCyan = Color(0xFF00D4FF)
    val vibrantCyanDark = Color(0xFF00A8CC)
    val vibrantCyanLight = Color(0xFF80EAFF)
    val vibrantCyanDeep = Color(0xFF006680)
    // AMBER
    val vibrantAmber = Color(0xFFFFB347)
    val vibrantAmberDark = Color(0xFFE09020)
    val vibrantAmberLight = Color(0xFFFFD080)
    val vibrantAmberDeep = Color(0xFF8B5E00)

    // ═══════════════════════════════════════════════════════════
    // Portal Theme Set
    // ═══════════════════════════════════════════════════════════
    val portalOrange = Color(0xFFFF6600)
    /**
     * PalettePortal uses portalBlue as both primaryLight and accentDeep, so that theme's light and
     * deep slots are blue rather than shades of this orange.
     */
    val portalOrangeDark = Color(0xFFCC4400)
    val portalOrangeLight = Color(0xFFFF9944)
    val portalBlue = Color(0xFF0077DD)
    val portalBlueBright = Color(0xFF33AAFF)
    val portalBg = Color(0xFF000000)
    val portalSurface = Color(0xFF131920)

    // ═══════════════════════════════════════════════════════════
    // Kategori Renk Sabitleri
    // ═══════════════════════════════════════════════════════════
    val categoryMesajlasma = Color(0xFF4DA6FF)
    /**
     * Several category entries repeat vibrant shades as separate literals: Mesajlaşma equals
     * vibrantBlue, Oyunlar vibrantRedDark, Araçlar vibrantOrangeLight, Sistem vibrantNavy,
     * Alışveriş vibrantGreen and Dosyalar vibrantYellow. Editing a vibrant shade therefore leaves
     * these category colours unchanged.
     */
    val categoryOyunlar = Color(0xFFE84545)
    val categoryAraclar = Color(0xFFFFAB73)
    val categorySistem = Color(0xFF6366F1)
    val categoryAlisveris = Color(0xFF4ADE80)
    val categoryDosyalar = Color(0xFFFCD34D)
    val categoryNavigasyon = Color(0xFF38BDF8)
    val categoryMedya = Color(0xFFF472B6)
    val categorySosyal = Color(0xFFA78BFA)
    val categorySaglik = Color(0xFF34D399)
    val categoryYemek = Color(0xFFFB923C)
    val categoryFotograf = Color(0xFFC084FC)
    val categoryTarayici = Color(0xFF22D3EE)
    val categoryDevlet = Color(0xFFDC2626)
    val categoryDonanim = Color(0xFF64748B)
    val categoryDiger = Color(0xFF9CA3AF)

    /**
     * Matching is exact and case-sensitive on the Turkish category names, including their
     * diacritics. "Sağlık" maps to categorySaglik, but "Saglik" or "sağlık" falls through to
     * categoryDiger. Any unknown, empty or misspelled name also gets categoryDiger rather than
     * failing, so renaming a category string here or at the caller silently turns it gray.
     */
    fun getCategoryColor(categoryName: String): Color = when (categoryName) {
        "Mesajlaşma" -> categoryMesajlasma
        "Oyunlar" -> categoryOyunlar
        "Araçlar" -> categoryAraclar
        "Sistem" -> categorySistem
        "Alışveriş" -> categoryAlisveris
        "Dosyalar" -> categoryDosyalar
        "Navigasyon" -> categoryNavigasyon
        "Medya" -> categoryMedya
        "Sosyal" -> categorySosyal
        "Sağlık" -> categorySaglik
        "Yemek" -> categoryYemek
        "Fotoğraf" -> categoryFotograf
        "Tarayıcı" -> categoryTarayici
        "Devlet" -> categoryDevlet
        "Donanım" -> categoryDonanim
        else -> categoryDiger
    }
}
