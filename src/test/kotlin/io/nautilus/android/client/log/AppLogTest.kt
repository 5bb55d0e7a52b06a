package io.nautilus.android.client.log

import io.nautilus.android.client.fault.AppFault
import org.junit.Assert.assertEquals
import org.junit.Test

class AppLogTest {
    @Test
    fun keepsTheLatest500EntriesInCallOrder() {
        val log = AppLog()
        for (i in 1..501) log.record("info", AppLogType.SUB, "line $i")
        log.recordFault(AppLogType.SYS, "update check failed", AppFault.Network, IllegalStateException("timeout"))

        val entries = log.entries.value
        assertEquals(500, entries.size)
        assertEquals("line 3", entries.first().message)
        assertEquals(AppLogEntry("info", AppLogType.SUB, "line 501", entries[498].timestampMs), entries[498])
        val fault = entries.last()
        assertEquals("error", fault.level)
        assertEquals(AppLogType.SYS, fault.type)
        assertEquals("update check failed (Network): timeout", fault.message)
    }
}
