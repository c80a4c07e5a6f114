package com.jaltarel.ai.ui

// Returns null for every item.
private val NullItemKey: (Any?) -> Any? = { null }
