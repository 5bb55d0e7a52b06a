package io.nautilus.android.viewmodel;

public enum LogSrc {
    APP,
    KERNEL
}
