/*
 * Looks up the item at an index and returns its contentType result.
 */
package com.welbebex.launcher.ui.screens

class ThemeItemContentTypeAtAlt(
  private val contentType: Function1<Any, Any?>,
  private val items: List<Any>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
