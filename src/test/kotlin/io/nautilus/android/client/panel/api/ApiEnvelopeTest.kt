package io.nautilus.android.client.panel.api

import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

/** The hand-written serializers behind the panel's `{"data": ..., "message": ...}` envelope. */
class ApiEnvelopeTest {
    @Test
    fun decodesEnvelopeAndCooldownDefault() {
        val sent = PanelJson.decodeFromString<ApiEnvelope<SendCodeData>>("""{"data":{"cooldown_seconds":30},"message":"ok"}""")
        assertEquals(30, sent.data.cooldownSeconds)
        assertEquals("ok", sent.message)
        val defaulted = PanelJson.decodeFromString<ApiEnvelope<SendCodeData>>("""{"data":{}}""")
        assertEquals(60, defaulted.data.cooldownSeconds)
        assertNull(defaulted.message)
        assertThrows(SerializationException::class.java) {
            PanelJson.decodeFromString<ApiEnvelope<SendCodeData>>("""{"message":"no data"}""")
        }
    }
}
