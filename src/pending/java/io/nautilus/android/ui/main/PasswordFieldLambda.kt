/*
 * Re-invokes PasswordField with the arguments captured at construction, so Compose can restart
 * that call. changedFlags get their lowest bit set and go through updateChangedFlags, while
 * defaultFlags pass through unchanged.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.autofill.ContentType

class PasswordFieldLambda(
  val value: String,
  val label: String,
  val onValueChange: (String) -> Unit,
  val placeholder: String,
  val enabled: Boolean,
  val keyboardType: Int,
  val contentType: ContentType,
  val supportingText: String,
  val changedFlags: Int,
  val defaultFlags: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    PasswordField(
      value,
      label,
      onValueChange,
      placeholder,
      enabled,
      keyboardType,
      contentType,
      supportingText,
      composer,
      Updater.updateChangedFlags(changedFlags or 0b0001),
      defaultFlags,
    )
  }
}
