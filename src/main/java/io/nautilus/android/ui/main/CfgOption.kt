/*
 * Immutable choice entry that pairs a stored value with its display label and an optional
 * description.
 */
package io.nautilus.android.ui.main

data class CfgOption(@JvmField val value: String, @JvmField val label: String, @JvmField val desc: String?)
