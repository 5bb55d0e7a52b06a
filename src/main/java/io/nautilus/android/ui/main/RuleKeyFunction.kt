package io.nautilus.android.ui.main

import io.nautilus.android.client.RuleInfo

// Content type of the rule rows for `itemsIndexed`.
internal class RuleKeyFunction(
    private val items: List<RuleInfo>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // An out-of-range index throws here; every rule row shares the content type "rule".
        items[index]
        return "rule"
    }
}
