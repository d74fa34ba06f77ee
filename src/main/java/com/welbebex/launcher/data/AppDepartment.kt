package com.welbebex.launcher.data

/** An app department; id keys its per-department settings, label is shown on its card. */
data class AppDepartment(val id: String, val label: String)
