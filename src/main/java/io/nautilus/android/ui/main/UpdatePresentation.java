/*
 * Bundles a version name, a size label and a raw list of groups into one value with field-based
 * equality, a matching hash and a readable string.
 */
package io.nautilus.android.ui.main;

import java.util.ArrayList;

public final class UpdatePresentation {
  public final String versionName;
  public final String sizeLabel;
  public final ArrayList groups;

  /**
   * Arguments are stored as given and must be non-null, since equals and hashCode call methods on
   * each field without checks.
   */
  public UpdatePresentation(String versionName, String sizeLabel, ArrayList groups) {
    this.versionName = versionName;
    this.sizeLabel = sizeLabel;
    this.groups = groups;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof UpdatePresentation)) return false;
    UpdatePresentation that = (UpdatePresentation) other;
    // Groups compare element by element through ArrayList.equals, so order matters.
    return versionName.equals(that.versionName)
        && sizeLabel.equals(that.sizeLabel)
        && groups.equals(that.groups);
  }

  @Override
  public int hashCode() {
    int result = versionName.hashCode();
    // Hashes the same three fields equals compares, keeping equal objects' hashes equal.
    result = 31 * result + sizeLabel.hashCode();
    result = 31 * result + groups.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "UpdatePresentation("
        + "versionName="
        + versionName
        + ", "
        + "sizeLabel="
        + sizeLabel
        + ", "
        + "groups="
        + groups
        + ")";
  }
}
