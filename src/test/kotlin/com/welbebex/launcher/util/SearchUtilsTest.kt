package com.welbebex.launcher.util

import com.welbebex.launcher.ui.theme.WelbebexStrings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchUtilsTest {
    @Test fun fuzzyScoreRanksExactPrefixWordAcronymSubsequenceTypo() {
        assertEquals(100, SearchUtils.fuzzyMatchScore("Chrome", "chrome"))
        // The folded match scores 98, just under the 100 of an exact match.
        assertEquals(98, SearchUtils.fuzzyMatchScore("sıcak", "sicak"))          // Turkish letters fold
        assertEquals(90, SearchUtils.fuzzyMatchScore("chr", "Chrome"))
        assertEquals(85, SearchUtils.fuzzyMatchScore("lab", "Fen Lab"))
        assertEquals(82, SearchUtils.fuzzyMatchScore("gt", "Google Termux"))
        val sub = SearchUtils.fuzzyMatchScore("chrm", "Chrome")
        assertTrue(sub in 60..79)
        // One wrong letter still scores 40, while no likeness or an empty query scores 0.
        assertEquals(40, SearchUtils.fuzzyMatchScore("whatsapq", "whatsapp"))
        assertEquals(0, SearchUtils.fuzzyMatchScore("zzzz", "Chrome"))
        assertEquals(0, SearchUtils.fuzzyMatchScore("", "Chrome"))
    }

    @Test fun stringsSwitchLanguage() {
        WelbebexStrings.setLanguage("TR")
        assertEquals("AYARLAR", WelbebexStrings.settings)
        WelbebexStrings.setLanguage("EN")
        assertEquals("SETTINGS", WelbebexStrings.settings)
        // Leaves the language at TR for the tests that run after this one.
        WelbebexStrings.setLanguage("TR")
    }
}
