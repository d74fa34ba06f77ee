package com.welbebex.launcher.data

/** A named group of apps; icon and colorName are icon and palette color names. */
data class AppGroup(
    val id: String,
    val name: String,
    val packageNames: List<String>,
    val icon: String,
    val colorName: String
)
