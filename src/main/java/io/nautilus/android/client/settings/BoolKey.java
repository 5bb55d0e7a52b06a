/*
 * Pairs a preference name with a boolean default as an immutable value: two keys are equal only
 * when both fields match, and hashCode folds the same two fields so equal keys hash alike.
 */
package io.nautilus.android.client.settings;

/** A typed boolean preference key with its declared [default]. */
public final class BoolKey implements SettingKey<Boolean> {

    public final String name;
    public final boolean default_;

    public BoolKey(String name, boolean default_) {
        this.name = name;
        this.default_ = default_;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final Boolean getDefault() {
        return this.default_;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof BoolKey)) {
            return false;
        }

        BoolKey that = (BoolKey) other;

        // A null name would throw NullPointerException here and in hashCode, so keys need non-null
        // names.
        return this.name.equals(that.name)
                && this.default_ == that.default_;
    }

    @Override
    public final int hashCode() {
        int result = this.name.hashCode();

        // Boolean.hashCode gives 1231 for true and 1237 for false, so a true default adds 1231 to
        // 31 times the name hash.
        result = 31 * result + Boolean.hashCode(this.default_);

        return result;
    }

    @Override
    public final String toString() {
        return "BoolKey(name=" + this.name
                + ", default=" + this.default_
                + ")";
    }
}
