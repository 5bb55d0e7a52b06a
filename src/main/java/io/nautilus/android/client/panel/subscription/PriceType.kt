package io.nautilus.android.client.panel.subscription

import kotlinx.serialization.Serializable

/** One price of a plan in `/user/subscribe`; the app shows none of its fields, so none are read. */
@Serializable
class PriceType
