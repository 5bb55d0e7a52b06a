package io.nautilus.android.ui.main

import io.nautilus.android.client.fault.toFault
import io.nautilus.android.client.panel.api.AgreementData
import io.nautilus.android.client.panel.api.PanelApiException

/**
 * [LegalModal]'s loader: the document [docId] in [locale] from [fetch] (the panel's agreement call),
 * parsed for display, or the fault that kept it from loading.
 */
internal suspend fun loadLegalModal(
    fetch: suspend (docId: String, locale: String) -> AgreementData,
    docId: String,
    locale: String,
): LegalModalState = try {
    LegalModalState.Loaded(parseMarkdownLite(fetch(docId, locale).content))
} catch (e: PanelApiException) {
    LegalModalState.Error(e.toFault())
}
