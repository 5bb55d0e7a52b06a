package io.nautilus.android.client.log;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * 应用级事件日志。各功能层 {@link #record} 带分类事件；UI 订阅 {@link #entries} 过滤展示。
 */
public final class AppLog {
    /** The latest 500 entries, oldest first. */
    public final MutableStateFlow<List<AppLogEntry>> ring = StateFlowKt.MutableStateFlow(CollectionsKt.emptyList());
    /** 只读 UI 流。 */
    public final StateFlow<List<AppLogEntry>> entries;
    public final Function0<Long> clock = System::currentTimeMillis;

    {
        // Runs after ring's initializer because Java initializes in textual order; placed above
        // ring, this would read a null field.
        entries = FlowKt.asStateFlow(ring);
    }

    /** 记录一条事件（ts 由 clock 填入，即当前 epoch ms）。 */
    public final void record(String level, AppLogType type, String message) {
        // A null message or level throws NullPointerException here, before anything is added; type
        // is not checked.
        message.getClass();
        level.getClass();
        AppLogEntry entry = new AppLogEntry(level, type, message, clock.invoke());
        synchronized (ring) {
            List<AppLogEntry> next = new ArrayList<>(ring.getValue());
            next.add(entry);
            // The oldest entry leaves once the ring holds more than 500.
            if (next.size() > 500) {
                next.remove(0);
            }
            ring.setValue(next);
        }
    }

    /** Records an informational core-side line, prefixed with its tag. */
    public final void i(String tag, String message) {
        record("info", AppLogType.CORE, tag + ": " + message);
    }
}
