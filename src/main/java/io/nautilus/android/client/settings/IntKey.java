/*
 * Pairs a preference name with an int default as an immutable value; two keys are equal only when
 * name and default both match, and hashCode combines those same fields.
 */
package io.nautilus.android.client.settings;

/** A typed integer preference key with its declared [default]. */
public final class IntKey implements SettingKey<Integer> {

    public final String name;
    public final int default_;

    public IntKey(String name, int default_) {
        this.name = name;
        this.default_ = default_;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final Integer getDefault() {
        // The primitive field is boxed into an Integer to satisfy the generic interface.
        return this.default_;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof IntKey)) {
            return false;
        }

        IntKey that = (IntKey) other;

        return this.name.equals(that.name)
                && this.default_ == that.default_;
    }

    @Override
    public final int hashCode() {
        int result = this.name.hashCode();

        // Integer.hashCode returns the value itself, so a default of 1500 adds exactly 1500 to 31
        // times the name hash.
        result = 31 * result + Integer.hashCode(this.default_);

        return result;
    }

    @Override
    public final String toString() {
        return "IntKey(name=" + this.name
                + ", default=" + this.default_
                + ")";
    }
}
