/*
 * Runs the stored action on any link click, since both classId branches call the same action.
 */
package io.nautilus.android.ui.main

import androidx.compose.ui.text.LinkAnnotation

class LinkClickHandler(
            val action: () -> Unit,
    val classId: Int
    ) {

    fun onClick(link: LinkAnnotation) {
        when (classId) {
      0 -> action()
      else -> action()
    }
    }
}
