/*
 * Turns an item-based key function into a lookup by list index.
 */
package com.jaltarel.ai.ui

private class KeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int) = key(items[i])
}
