package com.jaltarel.ai.data

/**
 * Fields are empty strings when the JSON entry lacks them.
 */
data class WalletMethod(val code: String, val labelAr: String, val number: String)
