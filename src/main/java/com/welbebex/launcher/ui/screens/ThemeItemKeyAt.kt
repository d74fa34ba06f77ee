/*
 * Returns the key that key computes for the item at an index.
 */
package com.welbebex.launcher.ui.screens

class ThemeItemKeyAt(
  private val key: Function1<Any, Any>,
  private val items: List<Any>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key(items[index])
}
