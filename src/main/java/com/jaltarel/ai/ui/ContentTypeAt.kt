/*
 * Turns an item-based content-type function into a lookup by list index.
 */
package com.jaltarel.ai.ui

private class ContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
