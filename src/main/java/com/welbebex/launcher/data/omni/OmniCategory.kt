/*
 * Fixed set of result categories, each carrying a display label and a color.
 */
package com.welbebex.launcher.data.omni

import androidx.compose.ui.graphics.Color

enum class OmniCategory(val label: String, val color: Color) {
    /**
     * Each color literal is 0xAARRGGBB with alpha FF, so every category color is fully opaque.
     */
    CALC     ("HESAP",  Color(0xFF00FFCC)),
    APPS     ("APPS",   Color(0xFFFF7700)),
    CONTACTS ("KİŞİLER",Color(0xFF4499FF)),
    CALENDAR ("TAKVİM", Color(0xFF9966CC)),
    MEDIA    ("MÜZİK",  Color(0xFF1DB954)),
    SYSTEM   ("SİSTEM", Color(0xFFFFCC00)),
    WEB      ("WEB",    Color(0xFF44BB88)),
    AI       ("COMPUTER",  Color(0xFF00CCFF)),
}
