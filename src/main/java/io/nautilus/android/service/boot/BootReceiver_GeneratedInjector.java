package io.nautilus.android.service.boot;

/**
 * Injects the boot receiver's fields; the singleton component implements it.
 */
public interface BootReceiver_GeneratedInjector {
    void injectBootReceiver(BootReceiver bootReceiver);
}
