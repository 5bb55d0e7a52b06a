/*
 * Exposes the core version: on creation, one coroutine in viewModelScope asks the client once and
 * writes its answer into a state flow.
 */
package io.nautilus.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.version

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@Suppress("unused")
class ToolsViewModel(
    client: RealNautilusClient,
) : ViewModel() {

    /**
     * Stays null until that call returns.
     */
    val coreVersion: MutableStateFlow<String?> = MutableStateFlow(null)

    init {
        viewModelScope.launch {
            coreVersion.value = client.version()
        }
    }
}
