/*
 * Holds a group name with its count as a plain value with data-class equality.
 */
package io.nautilus.android.viewmodel

data class TagGroupCount(
    val name: String,
    val count: Int,
)
