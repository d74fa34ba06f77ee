package com.welbebex.launcher.services

/**
 * A command sent by the watch over [WearBridgeServer], one line of text each.
 */
sealed interface WearCommand {
    /** "OPEN_LAUNCHER": opens the app list. */
    object OpenLauncher : WearCommand

    /**
     * Matching is exact and case-sensitive after trim(), which also strips a trailing \r from a
     * CRLF sender.
     */
    companion object {
        /** Unknown lines give null. */
        fun parse(line: String): WearCommand? = when (line.trim()) {
            "OPEN_LAUNCHER" -> OpenLauncher
            else -> null
        }
    }
}
