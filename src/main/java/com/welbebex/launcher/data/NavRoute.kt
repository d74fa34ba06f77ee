package com.welbebex.launcher.data

/** A saved navigation destination; isAutoParking marks the place a car was left. */
data class NavRoute(
    val name: String,
    val address: String,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val lastUpdated: Long = System.currentTimeMillis(),
    val isAutoParking: Boolean = false
)
