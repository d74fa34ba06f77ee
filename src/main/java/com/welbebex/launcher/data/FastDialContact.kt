package com.welbebex.launcher.data

/** A contact on the fast-dial card; callType "WHATSAPP" calls through WhatsApp, anything else by phone. */
data class FastDialContact(
    val name: String,
    val phoneNumber: String,
    val photoUri: String?,
    val callType: String = "PHONE"
) {
    /**
     * Up to two initials, one per non-blank word: "ada mary lovelace" gives "AM"; a blank name
     * gives "".
     */
    val initials: String
        get() = name.split(" ").filter { it.isNotBlank() }.take(2).joinToString("") { it.first().uppercase() }

    /** The number's digits only, as wa.me links take it. */
    fun normalizedNumber(): String = phoneNumber.filter { it.isDigit() }
}
