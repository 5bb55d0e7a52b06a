/*
 * Lists three update tones: Added, Improved and Fixed, with no behaviour.
 */
package io.nautilus.android.ui.main;

public enum UpdateTone {
  Added,
  Improved,
  Fixed
}
