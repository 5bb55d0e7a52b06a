/*
 * Emits a column of tool rows for app updates and external links. The first row's title and
 * subtitle follow phase. It shows progress and a trailing indicator only while downloading, and it
 * is highlighted when an update is available. Its click handler is rebuilt from phase, the
 * callbacks and updateTarget. The repository and terms rows appear only when their URLs are
 * non-empty, and a click publishes the URL through openedUrl. Group start and end calls are paired
 * on every branch, including the ones that throw.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.`GapComposer$$ExternalSyntheticLambda0`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.core.os.stringResource
import io.nautilus.android.ui.theme.NautilusColors
import org.xflash.android.R

@Suppress("FunctionName")
class ToolsScreenLambda7(
    val phase: UpdateDownloadPhase,
    val downloadingText: String,
    val updateAvailable: Boolean,
    val availableText: String,
    val progress: Float,
    val onCheck: () -> Unit,
    val onInstall: () -> Unit,
    val onNavigate: (String) -> Unit,
    val updateTarget: String,
    val repoUrl: String,
    val termsUrl: String,
    coreVersion: MutableState<String?>,
    val colors: NautilusColors,
    val indicatorState: MutableState<*>,
    val openedUrl: MutableState<String?>
  ) : Function3<ColumnScopeInstance, GapComposer, Int, Unit> {
  /**
   * Kept as a read-only State view of the MutableState passed in; its value is read only while
   * building the subtitle.
   */
  val coreVersion: State<String?> = coreVersion

  @Suppress("UNCHECKED_CAST")
  override fun invoke(
    scope: ColumnScopeInstance,
    composer: GapComposer,
    changed: Int
  ) {
    if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
      val titleKey: Int
      val titleRes: Int
      // Ordinals 0–3 pick the update row's title. Any other ordinal opens and closes an empty
      // group and then throws NoWhenBranchMatchedException; the subtitle switch below does the
      // same.
      when (phase.ordinal) {
        0 -> {
          titleKey = 1576013475
          titleRes = R.string.tools_check_update
        }
        1 -> {
          titleKey = 1576016687
          titleRes = R.string.update_settings_checking_title
        }
        2 -> {
          titleKey = 1576020370
          titleRes = R.string.update_settings_downloading_title
        }
        3 -> {
          titleKey = 1576024236
          titleRes = R.string.update_settings_ready_title
        }
        else -> {
          composer.startReplaceGroup(1576011424)
          composer.end(false)
          throw NoWhenBranchMatchedException()
        }
      }
      composer.startReplaceGroup(titleKey)
      val text = stringResource(titleRes, composer)
      composer.end(false)
      val text1: String
      when (phase.ordinal) {
        0 -> {
          composer.startReplaceGroup(1612781282)
          // In phase 0 the subtitle is availableText when an update exists. Otherwise it is the
          // current-version line followed by the core-version line, which is left off when
          // coreVersion holds null.
          if (updateAvailable) {
            composer.startReplaceGroup(1612821272)
            composer.end(false)
            text1 = availableText
          } else {
            composer.startReplaceGroup(1612914055)
            val currentText = stringResource(R.string.tools_current_version_fmt, arrayOf<Any>("0.4.14"), composer)
            val core = coreVersion.value
            val coreText: String?
            if (core == null) {
              composer.startReplaceGroup(1613069550)
              composer.end(false)
              coreText = null
            } else {
              composer.startReplaceGroup(1613069551)
              coreText = stringResource(R.string.tools_core_version_fmt, arrayOf<Any>(core), composer)
              composer.end(false)
            }
            // The two formatted strings are joined with no separator between them.
            text1 = currentText + (coreText ?: "")
            composer.end(false)
          }
          composer.end(false)
        }
        1 -> {
          composer.startReplaceGroup(1612306269)
          text1 = stringResource(R.string.update_settings_checking_sub, composer)
          composer.end(false)
        }
        2 -> {
          composer.startReplaceGroup(1612473700)
          composer.end(false)
          text1 = downloadingText
        }
        3 -> {
          composer.startReplaceGroup(1612607744)
          text1 = stringResource(R.string.update_settings_ready_sub, composer)
          composer.end(false)
        }
        else -> {
          composer.startReplaceGroup(1576028952)
          composer.end(false)
          throw NoWhenBranchMatchedException()
        }
      }
      // Highlighting needs both updateAvailable to be true and phase to equal Available; either
      // one alone leaves the row plain.
      val highlighted = updateAvailable && phase == UpdateDownloadPhase.Available
      val downloading = UpdateDownloadPhase.Downloading
      // Progress is passed only while Downloading; in every other phase the row gets null.
      val progressValue: Float? = if (phase == downloading) progress else null
      var trailingContent: ComposableLambdaImpl? = null
      if (phase == downloading) {
        composer.startReplaceGroup(1613557367)
        // The trailing content exists only while downloading and is remembered as a composable
        // lambda under a fixed key.
        trailingContent = rememberComposableLambda(1975946341, AuthScreenLambda55(colors, indicatorState, 1), composer)
        composer.end(false)
      } else {
        composer.startReplaceGroup(1613952214)
        composer.end(false)
      }
      // Six inputs key the click handler, and a change to any one of them, such as phase moving to
      // a new ordinal, rebuilds it.
      val invalid = composer.changed(phase.ordinal) or composer.changed(onCheck) or composer.changed(updateAvailable) or
          composer.changed(onInstall) or composer.changed(onNavigate) or composer.changed(updateTarget)
      var onClick = composer.rememberedValue()
      val empty = Composer.Empty
      if (invalid || onClick == empty) {
        val clickHandler = `GapComposer$$ExternalSyntheticLambda0`(phase, onCheck, updateAvailable, onInstall, onNavigate, updateTarget)
        composer.updateRememberedValue(clickHandler)
        onClick = clickHandler
      }
      ToolLinkRow(text, text1, null, true, false, false, highlighted, progressValue, trailingContent, onClick as () -> Unit, composer, 199680, 20)
      // Each optional row opens a group in both branches; the else branches share key 1603279658,
      // and the end(false) after each if closes whichever group was opened.
      if (repoUrl.length > 0) {
        composer.startReplaceGroup(1615035230)
        val repoTitle = stringResource(R.string.tools_repo, composer)
        val repoSubtitle = stringResource(R.string.tools_repo_sub, composer)
        val repoChanged = composer.changed(repoUrl)
        var repoClick = composer.rememberedValue()
        if (repoChanged || repoClick == empty) {
          // OpenUrlAction is rebuilt only when repoUrl changes. Both link rows write the same
          // openedUrl state, so the row clicked last sets its value.
          repoClick = OpenUrlAction(repoUrl, openedUrl, 0)
          composer.updateRememberedValue(repoClick)
        }
        ToolLinkRow(repoTitle, repoSubtitle, null, false, true, false, false, null, null, repoClick as () -> Unit, composer, 24576, 492)
      } else {
        composer.startReplaceGroup(1603279658)
      }
      composer.end(false)
      if (termsUrl.length > 0) {
        composer.startReplaceGroup(1615372603)
        val termsTitle = stringResource(R.string.tools_terms, composer)
        val termsSubtitle = stringResource(R.string.tools_terms_sub, composer)
        val termsChanged = composer.changed(termsUrl)
        var termsClick = composer.rememberedValue()
        if (termsChanged || termsClick == empty) {
          termsClick = OpenUrlAction(termsUrl, openedUrl, 1)
          composer.updateRememberedValue(termsClick)
        }
        ToolLinkRow(termsTitle, termsSubtitle, null, false, true, false, false, null, null, termsClick as () -> Unit, composer, 24576, 492)
      } else {
        composer.startReplaceGroup(1603279658)
      }
      composer.end(false)
    } else {
      composer.skipToGroupEnd()
    }
  }
}
