/*
 * Holds a contact's name, phone number and an optional photo URI that defaults to null.
 */
package com.welbebex.launcher.ui.screens

data class ContactInfo(
    val name: String,
    val phoneNumber: String,
    val photoUri: String? = null
)
