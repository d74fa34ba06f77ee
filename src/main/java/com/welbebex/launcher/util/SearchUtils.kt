/*
 * Scores how well a search query matches a target name, from 0 to 100. fuzzyMatchScore normalizes
 * both strings, folding Turkish letters to plain ASCII letters. It then runs its checks from
 * strictest to loosest and returns the first tier that hits, so the order of the checks decides
 * the score.
 */
package com.welbebex.launcher.util

import kotlin.math.min

object SearchUtils {
    fun normalize(input: String): String {
        // Lowercasing runs first, and the letter replacements follow. Then only letters, digits
        // and whitespace survive, so punctuation is removed.
        return input.lowercase()
            .replace('ı', 'i')
            .replace('İ', 'i')
            .replace('ğ', 'g')
            .replace('ü', 'u')
            .replace('ş', 's')
            .replace('ö', 'o')
            .replace('ç', 'c')
            .filter { it.isLetterOrDigit() || it.isWhitespace() }
    }

    fun fuzzyMatchScore(query: String, target: String): Int {
        if (query.isEmpty() || target.isEmpty()) return 0
        
        val q = normalize(query)
        val t = normalize(target)
        val tOriginal = target.lowercase()
        val qOriginal = query.lowercase()

        // 1. Exact match (original case-insensitive)
        if (tOriginal == qOriginal) return 100
        if (t == q) return 98

        // 2. Starts with match
        if (t.startsWith(q)) return 90
        
        // 3. Word starts with match (e.g., "lab" matches "Fen Lab")
        if (t.contains(" $q")) return 85

        // 4. Initials / Acronym match (e.g., "gt" matches "Google Termux")
        if (q.length >= 2 && isAcronym(q, t)) return 82

        // 5. Enhanced Subsequence match (e.g., "chrm" matches "Chrome")
        if (isSubsequence(q, t)) {
            // Denser matches add up to 20 points. For example, "chrm" against "chrome" gives 4 / 6
            // * 20 = 13, so the score is 73.
            val coverage = (q.length.toFloat() / t.length * 20).toInt()
            return 60 + coverage
        }

        // 6. Contains match
        if (t.contains(q)) return 50
        
        // 7. Fuzzy match (basic Levenshtein for typos)
        if (q.length > 3 && Math.abs(t.length - q.length) < 4) {
            // Only the first q.length + 2 characters of the target are compared. A single-edit
            // typo near the start of a slightly longer name therefore still scores 40.
            val distance = levenshteinDistance(q, t.take(q.length + 2))
            if (distance <= 1) return 40 
        }

        return 0
    }

    private fun isSubsequence(q: String, t: String): Boolean {
        if (q.length > t.length) return false
        var qIdx = 0
        var tIdx = 0
        while (qIdx < q.length && tIdx < t.length) {
            if (q[qIdx] == t[tIdx]) qIdx++
            tIdx++
        }
        // True once every query character was found in order, with gaps allowed.
        return qIdx == q.length
    }

    private fun isAcronym(q: String, t: String): Boolean {
        // Empty pieces from repeated spaces are dropped, so every word has a first character to
        // take.
        val words = t.split(" ").filter { it.isNotEmpty() }
        val initials = words.map { it[0] }.joinToString("")
        return initials.startsWith(q) || initials.contains(q)
    }

    fun levenshteinDistance(s1: String, s2: String): Int {
        if (s1 == s2) return 0
        if (s1.isEmpty()) return s2.length
        if (s2.isEmpty()) return s1.length

        val dp = Array(s1.length + 1) { IntArray(s2.length + 1) }
        for (i in 0..s1.length) dp[i][0] = i
        for (j in 0..s2.length) dp[0][j] = j

        for (i in 1..s1.length) {
            for (j in 1..s2.length) {
                val cost = if (s1[i - 1] == s2[j - 1]) 0 else 1
                // Each cell takes the cheapest of a deletion, an insertion, or a substitution that
                // costs 0 when the characters already match.
                dp[i][j] = min(dp[i - 1][j] + 1, min(dp[i][j - 1] + 1, dp[i - 1][j - 1] + cost))
            }
        }
        return dp[s1.length][s2.length]
    }
}
