/*
 * Returns null as the key for any item passed in.
 */
package com.welbebex.launcher.ui.screens

object ThemeItemKeyNone : Function1<Any?, Nothing?> {
  override fun invoke(item: Any?) = null
}
