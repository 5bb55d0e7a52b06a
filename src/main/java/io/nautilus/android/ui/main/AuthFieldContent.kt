/*
 * Holds every argument of one AuthField call and replays it when invoked, so the call can be
 * handed around wherever a composable with no parameters is expected. The values are fixed when
 * the object is built, so a changed value needs a new instance, and each invocation draws
 * AuthField with exactly those values.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation

/**
 * 以捕获的参数重新调用 [AuthField]。
 */
internal class AuthFieldContent(
    private val label: String,
    private val icon: ImageVector,
    private val value: String,
    private val onValueChange: (String) -> Unit,
    private val placeholder: String,
    private val singleLine: Boolean,
    private val error: String?,
    private val enabled: Boolean,
    private val visualTransformation: VisualTransformation,
    private val trailing: (@Composable () -> Unit)?,
    private val keyboardType: KeyboardType,
    private val imeAction: ImeAction,
    private val contentType: ContentType,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Arguments go by name, so each value still reaches the right parameter if AuthField
        // reorders its parameters.
        AuthField(
            label = label,
            icon = icon,
            value = value,
            onValueChange = onValueChange,
            placeholder = placeholder,
            singleLine = singleLine,
            error = error,
            enabled = enabled,
            visualTransformation = visualTransformation,
            trailing = trailing,
            keyboardType = keyboardType,
            imeAction = imeAction,
            contentType = contentType,
        )
    }
}
