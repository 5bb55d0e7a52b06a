/*
 * Declares an empty type with no methods; MainActivityContextListener casts the activity's
 * generated component to it on the way to the singleton component.
 */
package io.nautilus.android;

public interface MainActivity_GeneratedInjector {
}
