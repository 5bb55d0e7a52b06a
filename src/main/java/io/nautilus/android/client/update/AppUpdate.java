/*
 * Holds one release's version name, version code, notes and asset as an immutable value. equals
 * walks the fields in a fixed order and stops at the first difference, while hashCode folds the
 * same four fields in the same order, so equal updates hash alike.
 */
package io.nautilus.android.client.update;

/** A published update and its downloadable asset. */
public final class AppUpdate {

    public final String versionName;
    public final int versionCode;
    public final String notes;
    public final UpdateAsset asset;

    public AppUpdate(String versionName, int versionCode, String notes, UpdateAsset asset) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.notes = notes;
        this.asset = asset;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof AppUpdate)) {
            return false;
        }

        AppUpdate that = (AppUpdate) other;

        // This object's fields are dereferenced directly, so a null field on this side throws
        // NullPointerException instead of returning false.
        if (!this.versionName.equals(that.versionName)) {
            return false;
        }

        if (this.versionCode != that.versionCode) {
            return false;
        }

        if (!this.notes.equals(that.notes)) {
            return false;
        }

        return this.asset.equals(that.asset);
    }

    @Override
    public final int hashCode() {
        int result = this.versionName.hashCode();

        // Each step multiplies the running hash by 31 before adding the next field, so the result
        // depends on field order, and int overflow simply wraps.
        result = 31 * result + Integer.hashCode(this.versionCode);

        result = 31 * result + this.notes.hashCode();

        result = 31 * result + this.asset.hashCode();

        return result;
    }

    @Override
    public final String toString() {
        return "AppUpdate(versionName=" + this.versionName
                + ", versionCode=" + this.versionCode
                + ", notes=" + this.notes
                + ", asset=" + this.asset
                + ")";
    }
}
