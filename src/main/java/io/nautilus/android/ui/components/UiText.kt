package io.nautilus.android.ui.components

import android.content.Context
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Text that a view model holds without a Context: a string resource with its format arguments,
 * a plural, or text that needs no translation. Arguments that are themselves [UiText] are
 * resolved first, so a message can embed a label resource.
 */
sealed interface UiText {
    data class Res(@StringRes val id: Int, val args: List<Any> = emptyList()) : UiText

    data class Plural(@PluralsRes val id: Int, val count: Int, val args: List<Any> = emptyList()) : UiText

    data class Raw(val text: String) : UiText
}

/** The text in the context's language. */
fun UiText.resolve(context: Context): String {
    fun arg(a: Any): Any = if (a is UiText) a.resolve(context) else a
    return when (this) {
        is UiText.Res -> context.getString(id, *args.map(::arg).toTypedArray())
        is UiText.Plural -> context.resources.getQuantityString(id, count, *args.map(::arg).toTypedArray())
        is UiText.Raw -> text
    }
}

/** The text for a composable, in the screen's language. */
@Composable
fun UiText.string(): String = resolve(LocalContext.current)
