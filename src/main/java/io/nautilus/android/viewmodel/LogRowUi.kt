/*
 * One log line for display, with an optional type.
 */
package io.nautilus.android.viewmodel

data class LogRowUi(val timeMs: Long, val level: String, val type: String?, val message: String)
