/*
 * A content-type function that returns null for every item, whatever its value.
 */
package com.welbebex.launcher.ui.screens

private object NoContentType : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
