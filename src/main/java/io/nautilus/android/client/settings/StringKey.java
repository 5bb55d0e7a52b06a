/*
 * Pairs a preference name with a string default as an immutable value; equality compares name and
 * default by content, and hashCode mixes the same fields so equal keys hash alike.
 */
package io.nautilus.android.client.settings;

/** A typed string preference key with its declared [default]. */
public final class StringKey implements SettingKey<String> {

    public final String name;
    public final String default_;

    public StringKey(String name, String default_) {
        this.name = name;
        this.default_ = default_;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final String getDefault() {
        return this.default_;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof StringKey)) {
            return false;
        }

        StringKey that = (StringKey) other;

        // Both name and default are dereferenced here and in hashCode, so either being null throws
        // NullPointerException, while an empty default compares like any other string.
        return this.name.equals(that.name)
                && this.default_.equals(that.default_);
    }

    @Override
    public final int hashCode() {
        int result = this.name.hashCode();

        result = 31 * result + this.default_.hashCode();

        return result;
    }

    @Override
    public final String toString() {
        return "StringKey(name=" + this.name
                + ", default=" + this.default_
                + ")";
    }
}
