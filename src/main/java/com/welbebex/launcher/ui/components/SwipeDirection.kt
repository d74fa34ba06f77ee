/*
 * Lists the four swipe directions plus NONE as a fifth value.
 */
package com.welbebex.launcher.ui.components

enum class SwipeDirection { NONE, UP, DOWN, LEFT, RIGHT }
