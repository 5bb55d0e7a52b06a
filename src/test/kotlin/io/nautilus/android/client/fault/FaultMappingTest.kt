package io.nautilus.android.client.fault

import io.nautilus.android.client.panel.api.PanelApiException
import io.nautilus.android.client.panel.api.parseServerError
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FaultMappingTest {
    @Test
    fun mapsPanelFailuresByKindAndStatus() {
        assertEquals(AppFault.SessionExpired, parseServerError(401, "").toFault())
        assertEquals(AppFault.SubscriptionUnavailable, parseServerError(402, "{}").toFault())
        assertEquals(AppFault.TooManyRequests, parseServerError(429, "{}").toFault())
        assertEquals(AppFault.ServiceUnavailable, parseServerError(500, "{}").toFault())
        assertEquals(AppFault.Network, PanelApiException.Network(IOException("reset")).toFault())
        assertEquals(AppFault.ServiceUnavailable, PanelApiException.Decode(IllegalStateException()).toFault())
        assertEquals(AppFault.Unknown, IllegalStateException("other").toFault())
    }

    @Test
    fun serverErrorPrefersFieldErrorsThenCodedMessageThenBody() {
        val fields = parseServerError(422, """{"message":"bad","error_code":"X","data":{"errors":{"email":["taken"],"pw":["short"]}}}""")
        assertEquals("taken, short", fields.message)
        assertEquals("taken, short", fields.userMessage)
        val coded = parseServerError(403, """{"message":"banned user","error_code":"banned","device_limit":3,"device_count":"2"}""")
        assertEquals("banned", coded.errorCode)
        assertEquals("banned user", coded.userMessage)
        assertEquals(3, coded.deviceLimit)
        assertNull(coded.deviceCount)
        val plain = parseServerError(500, """{"message":"oops"}""")
        assertEquals("oops", plain.message)
        assertNull(plain.userMessage)
        assertEquals("HTTP 503", parseServerError(503, "").message)
        assertEquals(503, parseServerError(503, "").status)
    }
}
