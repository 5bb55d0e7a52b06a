/*
 * Holds one geo data file's size, modification time, name and target as a value.
 */
package io.nautilus.android.data

/** A known geo data file present in the home directory. */
data class GeoFileRow(
    val sizeBytes: Long,
    val mtimeMs: Long,
    val name: String,
    val target: String,
) {
    /**
     * Folds name, target, size and mtime with factor 31; these are the same fields the generated
     * equals compares, so equal rows hash alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = result * 31 + target.hashCode()
        result = result * 31 + sizeBytes.hashCode()
        return result * 31 + mtimeMs.hashCode()
    }

    override fun toString(): String =
        "GeoFileRow(name=$name, target=$target, sizeBytes=$sizeBytes, mtimeMs=$mtimeMs)"
}
