package com.jaltarel.ai.ui

/** The chat's mode; its name is the mode sent to the backend. */
enum class ChatMode { GENERAL, TEACHER }
