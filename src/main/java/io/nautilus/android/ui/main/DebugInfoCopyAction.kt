/*
 * Builds a plain-text debug report from four titled line lists, puts it on the clipboard, then
 * reports success through onCopied with the given message.
 */
package io.nautilus.android.ui.main

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal class DebugInfoCopyAction(
    private val title1: String,
    private val lines1: List<String>,
    private val title2: String,
    private val lines2: List<String>,
    private val title3: String,
    private val lines3: List<String>,
    private val title4: String,
    private val lines4: List<String>,
    private val clipboard: ClipboardManager,
    private val onCopied: (String) -> Unit,
    private val copiedMessage: String,
) : () -> Unit {
    override fun invoke() {
        // Each title and lines pair becomes one section through sectionFormatter, and joining with
        // two newlines leaves a blank line between sections.
        val text =
            listOf(title1 to lines1, title2 to lines2, title3 to lines3, title4 to lines4)
                .joinToString("\n\n", transform = sectionFormatter(4))
        clipboard.setText(AnnotatedString(text))
        // This notice runs only after setText returns, so a throwing clipboard call skips it.
        onCopied(copiedMessage)
    }
}
