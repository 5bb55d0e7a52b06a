/*
 * Three-way rule on whether an email must exist, must not, or either.
 */
package io.nautilus.android.viewmodel;

public enum EmailExistence {
    Any,
    MustExist,
    MustNotExist
}
