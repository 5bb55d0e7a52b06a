/*
 * Shows a legal document in a full-screen dialog and draws its loaded content as styled text
 * blocks. LegalModal holds a LegalModalState, and a LaunchedEffect calls the caller's suspend
 * loader with the doc id and a locale string. The effect runs again when the doc changes or when
 * the error view's retry bumps a counter. Loaded blocks are drawn one by one through MdBlockView.
 * parseMarkdownLite and inlineMd turn line-based markdown into the MdBlock list that MdBlockView
 * draws, with `**` spans made bold.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.ui.res.stringResource
import io.nautilus.android.ui.components.FaultEmptyState
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.LocalNautilusColors
import java.util.Locale
import org.xflash.android.R

/**
 * Maps doc ids to title string resources; an id missing here makes the header show the raw id
 * instead.
 */
val DocTitles = mapOf(
    "terms" to R.string.legal_terms_title,
    "privacy" to R.string.legal_privacy_title,
)

@Composable
fun LegalModal(
    doc: String,
    loader: suspend (doc: String, locale: String) -> LegalModalState,
    onClose: () -> Unit,
) {
    val colors = LocalNautilusColors.current
    // Keyed on doc, so switching documents resets the state to Loading rather than briefly showing
    // the previous document's content.
    var state by remember(doc) { mutableStateOf<LegalModalState>(LegalModalState.Loading.INSTANCE) }
    // Only serves as an effect key: incrementing it restarts the load without changing doc.
    var reloadTrigger by remember { mutableIntStateOf(0) }
    // Only the language is checked, so any Chinese variant maps to "zh-CN" and every other
    // language, for example "fr", maps to "en-US"; it is computed once and not updated while the
    // modal stays composed.
    val locale = remember {
        if (Locale.getDefault().language == "zh") "zh-CN" else "en-US"
    }

    // A change to either key cancels the running load coroutine and starts a new one. Resetting to
    // Loading first makes a retry show the spinner instead of the old error.
    LaunchedEffect(doc, reloadTrigger) {
        state = LegalModalState.Loading.INSTANCE
        state = loader(doc, locale)
    }

    // Turning off the platform width lets the dialog fill the screen, so the dimmed backdrop
    // covers everything.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Full-screen backdrop: a tap anywhere outside the panel closes the modal, with no ripple
        // shown.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.55f))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onClose() },
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The panel is inset from the screen edges, which leaves a strip of backdrop on each
            // side that can be tapped.
            Column(
                modifier = Modifier
                    .padding(horizontal = 18.dp, vertical = 48.dp)
                    .fillMaxSize()
                    .background(colors.bg2, RoundedCornerShape(20.dp))
                    .border(1.dp, colors.line1, RoundedCornerShape(20.dp))
                    // Swallows taps so they don't reach the dismissing backdrop.
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { },
                    ),
            ) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 18.dp, end = 10.dp, top = 14.dp, bottom = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = DocTitles[doc]?.let { stringResource(it) } ?: doc,
                        color = colors.fg0,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Icon(
                        imageVector = XIcons.x,
                        contentDescription = stringResource(R.string.legal_close),
                        tint = colors.fg2,
                        modifier = Modifier.size(20.dp).tappable(onClick = { onClose() }),
                    )
                }

                // weight(1f) gives the body all height left under the header, so the LazyColumn
                // scrolls inside the panel instead of growing it.
                Box(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 18.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Binding state to s lets each branch smart-cast and read its own fields.
                    when (val s = state) {
                        is LegalModalState.Loading -> LegalModalLoading()
                        is LegalModalState.Error -> FaultEmptyState(
                            fault = s.fault,
                            onRetry = { reloadTrigger++ },
                        )
                        is LegalModalState.Loaded -> {
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(bottom = 28.dp),
                            ) {
                                items(s.blocks) { block -> MdBlockView(block as MdBlock) }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun LegalModalLoading() {
    val colors = LocalNautilusColors.current
    // One full turn every 720 ms. Linear easing keeps the speed constant, and 360° equals 0°, so
    // each restart of the loop is seamless.
    val transition = rememberInfiniteTransition("legalModalSpin")
    val angle by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(720, easing = LinearEasing)),
        label = "legalModalSpinAngle",
    )
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Icon(
            imageVector = XIcons.refresh,
            contentDescription = null,
            modifier = Modifier.size(22.dp).rotate(angle),
            tint = colors.fg3,
        )
    }
}

@Composable
fun MdBlockView(block: MdBlock) {
    val colors = LocalNautilusColors.current
    when (block) {
        is MdBlock.Heading -> {
            // Level 2 gets 15sp; any other level, such as 3, gets 13.5sp. Line height is 1.4 times
            // the size, so 15sp gives 21sp.
            val size = if (block.level == 2) 15.sp else 13.5.sp
            Text(
                text = block.text,
                color = colors.fg0,
                fontSize = size,
                fontWeight = FontWeight.SemiBold,
                lineHeight = size * 1.4f,
                modifier = Modifier.padding(top = 6.dp, bottom = 4.dp),
            )
        }
        is MdBlock.Bullet -> {
            Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
                // The bullet is a separate Text, so wrapped lines of the item align under the
                // item's text rather than under the bullet.
                Text("\u2022 ", color = colors.fg3, fontSize = 13.sp)
                Text(
                    text = block.text,
                    color = colors.fg1,
                    fontSize = 13.sp,
                    lineHeight = 19.sp,
                )
            }
        }
        is MdBlock.Paragraph -> Text(
            text = block.text,
            color = colors.fg1,
            fontSize = 13.sp,
            lineHeight = 19.sp,
            modifier = Modifier.padding(vertical = 2.dp),
        )
        is MdBlock.Break -> Spacer(Modifier.height(10.dp))
    }
}

/** Renders `**bold**` spans; an unmatched `**` is kept as literal text. */
fun inlineMd(s: String): AnnotatedString = buildAnnotatedString {
    // Trace for "a **b** c": "a " is plain, "b" is bold, and " c" is plain. For "x **y", "x " is
    // appended, then "**y" is kept literally because no closing marker exists.
    var i = 0
    while (i < s.length) {
        val bold = s.indexOf("**", i)
        if (bold == -1) {
            append(s.substring(i))
            break
        }
        append(s.substring(i, bold))
        // The search starts after the opener so the opening `**` is not taken as its own closer.
        // "****" yields an empty bold span and ends with i = 4.
        val end = s.indexOf("**", bold + 2)
        if (end == -1) {
            append(s.substring(bold))
            break
        }
        withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
            append(s.substring(bold + 2, end))
        }
        // Resuming past the closer makes the next loop look for a fresh pair, so "**a** **b**"
        // yields two separate bold spans.
        i = end + 2
    }
}

/** Line-based markdown subset; top-level `# ` titles are dropped. */
fun parseMarkdownLite(md: String): ArrayList<MdBlock> {
    val out = ArrayList<MdBlock>()
    for (rawLine in md.lines()) {
        // Only trailing whitespace is removed. Indented lines such as "  - x" therefore match no
        // prefix and become paragraphs with the marker kept as text.
        val line = rawLine.trimEnd()
        val block = when {
            // "## " and "### " lines never match here, because their second character is '#', not
            // a space.
            line.startsWith("# ") -> null
            // Lines holding only spaces count as blank after trimming and become Break.
            line.isBlank() -> MdBlock.Break.INSTANCE
            line.startsWith("### ") -> MdBlock.Heading(3, inlineMd(line.removePrefix("### ")))
            line.startsWith("## ") -> MdBlock.Heading(2, inlineMd(line.removePrefix("## ")))
            // drop(2) removes the two-character marker, so "- item" becomes the bullet text
            // "item".
            line.startsWith("- ") || line.startsWith("* ") -> MdBlock.Bullet(inlineMd(line.drop(2)))
            else -> MdBlock.Paragraph(inlineMd(line))
        }
        // Dropped "# " titles map to null and add nothing. Every other line adds exactly one
        // block, keeping source order.
        if (block != null) out.add(block)
    }
    return out
}
