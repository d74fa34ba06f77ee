package com.welbebex.launcher.services.obd

import android.content.Context

/** Placeholder on the drive branch only, until the OBD link's own OBDManager is merged. */
class OBDManager private constructor() {
    companion object {
        private val instance = OBDManager()
        fun getInstance() = instance
    }

    fun connect(context: Context, address: String) {}
}
