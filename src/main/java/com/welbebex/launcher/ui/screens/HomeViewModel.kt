package com.welbebex.launcher.ui.screens

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.data.LayoutManager

/**
 * ViewModel holding the mutable card list.
 * Using SnapshotStateList so reordering triggers recomposition correctly.
 * Saving/reloading goes through LayoutManager.
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Reads happen during construction, so the initial card list is filled before any UI observes
     * it.
     */
    private val layoutManager = LayoutManager(application)

    // Backed by SnapshotStateList - reordering triggers recomposition
    val cardList: SnapshotStateList<CardConfig> = mutableStateListOf<CardConfig>().also {
        it.addAll(layoutManager.getLayout())
    }

    fun saveLayout() {
        layoutManager.saveLayout(cardList.toList())
    }

    /**
     * Reloads from layoutManager after the reset rather than clearing locally, so cardList matches
     * what the layout manager now returns.
     */
    fun resetLayout() {
        layoutManager.resetToDefault()
        cardList.clear()
        cardList.addAll(layoutManager.getLayout())
    }

    /**
     * Replaces the visible list first, then persists the same cards, so a preset survives restart.
     */
    fun loadPreset(cards: List<CardConfig>) {
        cardList.clear()
        cardList.addAll(cards)
        layoutManager.saveLayout(cards)
    }
}
