/*
 * Holds one randomly chosen quote as observable Compose state. triggerRandomly rolls whether a
 * quote appears and picks one, and hide only clears the visibility flag. Composables that read
 * currentQuote or isVisible recompose when these change.
 */
package com.welbebex.launcher.util

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Random

object AlazSignature {
    private val quotes = listOf(
        "Veron her zaman parlar.",
        "Karanlığı veron aydınlatır.",
        "Ateşten doğan, veron ile yaşayan.",
        "Kodun kalbinde bir veron var.",
        "Veron: Saf enerji, mutlak kontrol.",
        "Gelecek veron ile aydınlanacak.",
        "Her satırda bir veron izi.",
        "Veron sönmez, sadece derinleşir."
    )

    private val enQuotes = listOf(
        "Veron always shines.",
        "The flame illuminates the darkness.",
        "Born from fire, living with the flame.",
        "There is a flame in the heart of the code.",
        "Veron: Pure energy, absolute control.",
        "The future will be bright with Veron.",
        "A trace of Veron in every line.",
        "Veron never fades, it only deepens."
    )

    var currentQuote by mutableStateOf("")
        private set
    
    var isVisible by mutableStateOf(false)
        private set

    private val random = Random()

    fun triggerRandomly(lang: String = "TR") {
        // nextInt(100) yields 0 to 99, so only rolls 0 through 4 show a quote. Any other roll
        // hides it, even if a quote was already showing.
        if (random.nextInt(100) < 5) { // 5% chance
            // Any lang other than exactly "TR" picks from the English list.
            currentQuote = if (lang == "TR") {
                quotes[random.nextInt(quotes.size)]
            } else {
                enQuotes[random.nextInt(enQuotes.size)]
            }
            isVisible = true
        } else {
            isVisible = false
        }
    }

    /**
     * currentQuote is not cleared here, so it keeps the last picked text.
     */
    fun hide() {
        isVisible = false
    }
}
