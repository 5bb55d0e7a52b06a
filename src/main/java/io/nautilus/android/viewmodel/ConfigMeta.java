/*
 * Immutable pair of a size label and a sha8 string, with equality and hashing over both fields.
 */
package io.nautilus.android.viewmodel;

public final class ConfigMeta {
    public final String sizeLabel;
    public final String sha8;

    public ConfigMeta(String sizeLabel, String sha8) {
        this.sizeLabel = sizeLabel;
        this.sha8 = sha8;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ConfigMeta)) {
                return false;
            }
            ConfigMeta configMeta = (ConfigMeta) obj;
            if (!this.sizeLabel.equals(configMeta.sizeLabel) || !this.sha8.equals(configMeta.sha8)) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Both fields are dereferenced here and in equals, so a null field throws
        // NullPointerException; the hash is 31 * sizeLabel.hashCode() + sha8.hashCode().
        return this.sha8.hashCode() + (this.sizeLabel.hashCode() * 31);
    }

    public final String toString() {
        return "ConfigMeta(sizeLabel=" + this.sizeLabel + ", sha8=" + this.sha8 + ")";
    }
}
