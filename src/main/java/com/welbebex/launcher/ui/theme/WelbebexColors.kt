package com.welbebex.launcher.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * WELBEBEX renk paleti.
 */
object WelbebexColors {
    val Black = Color(0xFF000000)
    val Orange = Color(0xFFFF9900)
    val Tangerine = Color(0xFFFF7700)
    val Gold = Color(0xFFFFCC66)
    val Red = Color(0xFFCC6666)
    val Burgundy = Color(0xFFAA4444)
    val Blue = Color(0xFF9999CC)
    val Lavender = Color(0xFFCC99CC)
    val Violet = Color(0xFF9977AA)
    val GalaxyBlue = Color(0xFF222244)
    val Rust = Color(0xFF553311)
    val Yellow = Color(0xFFFFDD44)
    val White = Color(0xFFFFFFFF)
    val Green = Color(0xFF00CC00)
    val PaleCanary = Color(0xFFFFFF99)
    val Tan = Color(0xFFFFCC99)
    val Peach = Color(0xFFFF9966)
    val Cream = Color(0xFFFFEECC)
    val Gray = Color(0xFF666666)
    val DarkGray = Color(0xFF333333)
    /**
     * Alpha byte 0x80 is 128 of 255, so this black is about 50% opaque.
     */
    val TransparentBlack = Color(0x80000000)

    // Surfaces & Background
    val DeepSpaceBg = Color(0xFF131313)
    val SurfaceLow = Color(0xFF0E0E0E)
    val SurfaceHigh = Color(0xFF2A2A2A)
    val SurfaceBright = Color(0xFF393939)
    val OnSurfaceHUD = Color(0xFFE2E2E2)

    // Light Mode Surfaces (Aydınlık Durum)
    val LightBg = Color(0xFFFFFFFF)
    val LightSurface = Color(0xFFF5F5F5)
    val LightSurfaceLow = Color(0xFFEAEAEA)
    val LightSurfaceHigh = Color(0xFFD8D8D8)
    val LightSurfBright = Color(0xFFC8C8C8)
    val LightOnSurface = Color(0xFF1A1A1A)

    // Elbow frame colors (Orange top, Violet bottom)
    val ElbowTop = Orange
    val ElbowBottom = Violet

    // Vibrant theme colors
    // BLUE
    val VibrantBlue = Color(0xFF4DA6FF)
    val VibrantBlueDark = Color(0xFF2D7DD2)
    val VibrantBlueLight = Color(0xFF7EC8FF)
    val VibrantBlueDeep = Color(0xFF1A5490)
    // ORANGE
    val VibrantOrange = Color(0xFFFF8C42)
    val VibrantOrangeDark = Color(0xFFE86A17)
    val VibrantOrangeLight = Color(0xFFFFAB73)
    val VibrantOrangeDeep = Color(0xFFBF5700)
    // RED
    val VibrantRed = Color(0xFFFF6B6B)
    val VibrantRedDark = Color(0xFFE84545)
    val VibrantRedLight = Color(0xFFFF9999)
    val VibrantRedDeep = Color(0xFFB83232)
    // GREEN
    val VibrantGreen = Color(0xFF4ADE80)
    val VibrantGreenDark = Color(0xFF22C55E)
    val VibrantGreenLight = Color(0xFF86EFAC)
    val VibrantGreenDeep = Color(0xFF15803D)
    // YELLOW
    val VibrantYellow = Color(0xFFFCD34D)
    val VibrantYellowDark = Color(0xFFEAB308)
    val VibrantYellowLight = Color(0xFFFDE68A)
    val VibrantYellowDeep = Color(0xFFB59505)
    // NAVY
    val VibrantNavy = Color(0xFF6366F1)
    val VibrantNavyDark = Color(0xFF4F46E5)
    val VibrantNavyLight = Color(0xFF818CF8)
    val VibrantNavyDeep = Color(0xFF3730A3)
    // PURPLE
    val VibrantPurple = Color(0xFF9333EA)
    val VibrantPurpleDark = Color(0xFF7E22CE)
    val VibrantPurpleLight = Color(0xFFA855F7)
    val VibrantPurpleDeep = Color(0xFF581C87)
    // TEAL
    val VibrantTeal = Color(0xFF14B8A6)
    val VibrantTealDark = Color(0xFF0D9488)
    val VibrantTealLight = Color(0xFF2DD4BF)
    val VibrantTealDeep = Color(0xFF0F766E)
    // MAGENTA
    val VibrantMagenta = Color(0xFFE11D48)
    val VibrantMagentaDark = Color(0xFFBE123C)
    val VibrantMagentaLight = Color(0xFFFB7185)
    val VibrantMagentaDeep = Color(0xFF9F1239)
    // ROSE
    val VibrantRose = Color(0xFFFF6B9D)
    val VibrantRoseDark = Color(0xFFE04880)
    val VibrantRoseLight = Color(0xFFFFADCC)
    val VibrantRoseDeep = Color(0xFF9B2857)
    // CYAN
    val VibrantCyan = Color(0xFF00D4FF)
    val VibrantCyanDark = Color(0xFF00A8CC)
    val VibrantCyanLight = Color(0xFF80EAFF)
    val VibrantCyanDeep = Color(0xFF006680)
    // AMBER
    val VibrantAmber = Color(0xFFFFB347)
    val VibrantAmberDark = Color(0xFFE09020)
    val VibrantAmberLight = Color(0xFFFFD080)
    val VibrantAmberDeep = Color(0xFF8B5E00)

    // ═══════════════════════════════════════════════════════════
    // Portal Theme Set
    // ═══════════════════════════════════════════════════════════
    val PortalOrange = Color(0xFFFF6600)
    val PortalOrangeDark = Color(0xFFCC4400)
    val PortalOrangeLight = Color(0xFFFF9944)
    val PortalBlue = Color(0xFF0077DD)
    val PortalBlueBright = Color(0xFF33AAFF)
    val PortalBg = Color(0xFF000000)
    val PortalSurface = Color(0xFF131920)

    // ═══════════════════════════════════════════════════════════
    // Kategori Renk Sabitleri
    // ═══════════════════════════════════════════════════════════
    val CategoryMesajlasma = Color(0xFF4DA6FF)
    val CategoryOyunlar = Color(0xFFE84545)
    val CategoryAraclar = Color(0xFFFFAB73)
    val CategorySistem = Color(0xFF6366F1)
    val CategoryAlisveris = Color(0xFF4ADE80)
    val CategoryDosyalar = Color(0xFFFCD34D)
    val CategoryNavigasyon = Color(0xFF38BDF8)
    val CategoryMedya = Color(0xFFF472B6)
    val CategorySosyal = Color(0xFFA78BFA)
    val CategorySaglik = Color(0xFF34D399)
    val CategoryYemek = Color(0xFFFB923C)
    val CategoryFotograf = Color(0xFFC084FC)
    val CategoryTarayici = Color(0xFF22D3EE)
    val CategoryDevlet = Color(0xFFDC2626)
    val CategoryDonanim = Color(0xFF64748B)
    val CategoryDiger = Color(0xFF9CA3AF)

    /**
     * Matching is exact and case-sensitive on the Turkish category names, including their
     * diacritics. "Sağlık" maps to CategorySaglik, but "Saglik" or "sağlık" falls through to
     * CategoryDiger. Any unknown, empty or misspelled name also gets CategoryDiger rather than
     * failing, so renaming a category string here or at the caller silently turns it gray.
     */
    fun getCategoryColor(categoryName: String): Color = when (categoryName) {
        "Mesajlaşma" -> CategoryMesajlasma
        "Oyunlar" -> CategoryOyunlar
        "Araçlar" -> CategoryAraclar
        "Sistem" -> CategorySistem
        "Alışveriş" -> CategoryAlisveris
        "Dosyalar" -> CategoryDosyalar
        "Navigasyon" -> CategoryNavigasyon
        "Medya" -> CategoryMedya
        "Sosyal" -> CategorySosyal
        "Sağlık" -> CategorySaglik
        "Yemek" -> CategoryYemek
        "Fotoğraf" -> CategoryFotograf
        "Tarayıcı" -> CategoryTarayici
        "Devlet" -> CategoryDevlet
        "Donanım" -> CategoryDonanim
        else -> CategoryDiger
    }
}
