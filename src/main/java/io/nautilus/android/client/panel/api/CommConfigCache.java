package io.nautilus.android.client.panel.api;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/**
 * 通信配置的落盘缓存，读写在 IO 调度器上进行。
 */
public final class CommConfigCache {
    public final File file;
    public final CoroutineDispatcher io;
    /** The config last read or written, so [get] reads the file once. */
    private volatile AndroidCommConfig last;

    public CommConfigCache(File file) {
        this.file = file;
        // Always the shared IO dispatcher; callers cannot choose another.
        this.io = Dispatchers.getIO();
    }

    /** The config last written, or null when there is none or it no longer decodes. Blocking: run on [io]. */
    public final AndroidCommConfig read() {
        try {
            last = ApiTypesKt.getPanelJson().decodeFromString(AndroidCommConfig.Companion.serializer(),
                    FilesKt.readText(file, Charsets.UTF_8));
            return last;
        } catch (Exception e) {
            return null;
        }
    }

    /** Blocking: run on [io]. */
    public final void write(AndroidCommConfig config) {
        file.getParentFile().mkdirs();
        FilesKt.writeText(file, ApiTypesKt.getPanelJson().encodeToString(AndroidCommConfig.Companion.serializer(), config),
                Charsets.UTF_8);
        last = config;
    }

    /** The config last read or written; the file is read (blocking) only the first time. */
    public final AndroidCommConfig get() {
        AndroidCommConfig config = last;
        return config != null ? config : read();
    }
}
