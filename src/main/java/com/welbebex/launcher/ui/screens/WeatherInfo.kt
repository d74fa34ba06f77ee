/*
 * Carries temperature and condition strings plus an integer condition code, default 800.
 */
package com.welbebex.launcher.ui.screens

data class WeatherInfo(
    val temp: String,
    val condition: String,
    val conditionId: Int = 800
)
