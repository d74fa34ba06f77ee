/*
 * Gives every item a null content type, whatever value is passed in.
 */
package com.welbebex.launcher.ui.screens

object ThemeItemContentTypeNone : Function1<Any?, Nothing?> {
  override fun invoke(item: Any?) = null
}
