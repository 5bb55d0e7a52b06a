package io.nautilus.android.client.panel.api;

import java.io.File;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.scheduling.DefaultIoScheduler;
import kotlinx.coroutines.scheduling.DefaultScheduler;

/**
 * 通信配置的落盘缓存，读写在 IO 调度器上进行。
 */
public final class CommConfigCache {
    public final File file;
    public final CoroutineDispatcher io;

    public CommConfigCache(File file) {
        DefaultScheduler defaultScheduler = Dispatchers.Default;
        DefaultIoScheduler defaultIoScheduler = DefaultIoScheduler.INSTANCE;
        defaultIoScheduler.getClass();
        this.file = file;
        // Always the shared IO dispatcher; callers cannot choose another.
        this.io = defaultIoScheduler;
    }
}
