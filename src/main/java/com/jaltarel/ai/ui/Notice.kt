/*
 * Notice text with an error flag that defaults to true when omitted.
 */
package com.jaltarel.ai.ui

data class Notice(val text: String, val isError: Boolean = true)
