/*
 * Text-change callback for one auth input: kind 0 defers to switchFlow, kind 5 keeps only the text
 * before the first '@' ("ab@cd" gives "ab", text without '@' stays whole), and other kinds store
 * the text as typed. Every kind except 0 also clears the model's error.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.MutableState
import io.nautilus.android.viewmodel.AuthViewModel

/**
 * 认证表单的文本输入回调，[kind] 区分各个输入框。
 */
internal class AuthInputHandler(
    private val model: AuthViewModel,
    private val state: MutableState<String>,
    private val kind: Int,
) : (String) -> Unit {
    override fun invoke(value: String) {
        when (kind) {
            0 -> switchFlow(model, state, value)
            5 -> {
                state.value = value.substringBefore('@')
                model.dismissError()
            }
            else -> {
                state.value = value
                model.dismissError()
            }
        }
    }
}
