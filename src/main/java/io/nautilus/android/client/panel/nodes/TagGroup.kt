package io.nautilus.android.client.panel.nodes

import java.util.ArrayList

/** A tag name and the members grouped under it. */
data class TagGroup(val name: String, val members: ArrayList<Any>)
