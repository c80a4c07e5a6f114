/*
 * Holds one InstaPay payment entry: its address, link and QR image URL.
 */
package com.jaltarel.ai.data

data class InstapayMethod(val address: String, val link: String, val qrUrl: String)
