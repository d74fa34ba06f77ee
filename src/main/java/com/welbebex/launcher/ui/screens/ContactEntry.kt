package com.welbebex.launcher.ui.screens

/**
 * @param photoUri String URI of the contact's photo, or null.
 */
data class ContactEntry(val name: String, val phone: String, val photoUri: String?)
