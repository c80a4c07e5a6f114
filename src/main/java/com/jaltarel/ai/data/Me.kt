/*
 * Holds a user's full name, email and role as plain strings.
 */
package com.jaltarel.ai.data

data class Me(val fullName: String, val email: String, val role: String)
