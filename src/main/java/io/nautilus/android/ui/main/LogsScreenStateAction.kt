// LazyList internals are referenced directly.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.nautilus.android.ui.main

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import kotlin.text.startsWith

/** Thunks for the State objects captured by LogsScreen. */
class LogsScreenStateAction(
    private val state: MutableState<Any?>,
    private val classId: Int,
) : () -> Any? {
    /**
     * The classId picks one fixed action on the single captured state, so one class serves many
     * call sites; cases that assign a value return Unit, and the others return the cast or wrapped
     * value.
     */
    override operator fun invoke(): Any? = when (classId) {
        0 ->  run {
             state.value = null }
        1 ->  run {
             // Wraps the stored LazyListScope builder lambda in interval content; the cast fails
             // if the state holds anything other than such a lambda.
             LazyListIntervalContent(state.value as LazyListScope.() -> Unit) }
        2 ->  run {
             (state.value as () -> Any?)() as LazyListItemProviderImpl }
        3 ->  run {
             state.value as List<*>? }
        4 ->  run {
             state.value as Boolean }
        5 ->  run {
             // checkNotNull throws IllegalStateException while the coordinates are still null, so
             // callers get a non-null LayoutCoordinates or an exception.
             checkNotNull(state.value as LayoutCoordinates?) }
        6 ->  run {
             checkNotNull(state.value as LayoutCoordinates?) }
        7 ->  run {
             checkNotNull(state.value as LayoutCoordinates?) }
        8 ->  run {
             state.value = null }
        9 ->  run {
             state.value = "/wallet" }
        10 ->  run {
             state.value = null }
        11 ->  run {
             state.value = null }
        12 ->  run {
             state.value = "terms" }
        13 ->  run {
             state.value = "privacy" }
        14 ->  run {
             state.value = true }
        15 ->  run {
             state.value = false }
        16 ->  run {
             // Flips the stored flag; this throws if the state holds null or a non-Boolean.
             state.value = !(state.value as Boolean) }
        17 ->  run {
             state.value = false }
        18 ->  run {
             state.value = true }
        19 ->  run {
             state.value = "" }
        20 ->  run {
             state.value = null }
        21 ->  run {
             state.value = "fp" }
        22 ->  run {
             state.value = "mtu" }
        23 ->  run {
             state.value = "ipv6" }
        24 ->  run {
             state.value = null }
        25 ->  run {
             state.value = null }
        26 ->  run {
             state.value = null }
        27 ->  run {
             // Any value starting with "providers-" collapses to "providers", so "providers-wg"
             // gives "providers", while "nodes" or null both give null.
             val current = state.value as String?
             state.value = if (current != null && current.startsWith("providers-")) "providers" else null }
        28 ->  run {
             state.value = true }
        else ->  run {
             // Every classId outside 0 to 28, including negative ones, lands here.
             state.value = "nodes" }
    }
}
