package io.nautilus.android.client.log;

import kotlinx.coroutines.flow.ReadonlyStateFlow;
import kotlinx.coroutines.flow.SharingConfig;

/**
 * 应用级事件日志。各功能层 {@link #record} 带分类事件；UI 订阅 {@link #entries} 过滤展示。
 */
public final class AppLog {
    public final SharingConfig ring = new SharingConfig(500, 2);
    /** 只读 UI 流。 */
    public final ReadonlyStateFlow entries;
    public final Function0Dispatcher clock = new Function0Dispatcher(0);

    {
        // Runs after ring's initializer because Java initializes in textual order; placed above
        // ring, this would read a null field.
        entries = (ReadonlyStateFlow) ring.context;
    }

    /** 记录一条事件（ts 由 clock 填入，即当前 epoch ms）。 */
    public final void record(String message, AppLogType type, String level) {
        // A null message or level throws NullPointerException here, before anything is added; type
        // is not checked.
        message.getClass();
        level.getClass();
        ring.add(new AppLogEntry(message, type, level, ((Number) clock.invoke()).longValue()));
    }
}
