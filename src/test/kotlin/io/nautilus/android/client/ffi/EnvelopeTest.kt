package io.nautilus.android.client.ffi

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The native core's reply envelope: `code` 0 is success, anything else (or none) a failure. */
class EnvelopeTest {
    private fun bytes(s: String) = s.toByteArray()

    @Test
    fun acceptsOnlyCodeZeroAndReturnsData() {
        Envelope.checkOk(bytes("""{"code":0}"""))
        assertEquals("v1", Envelope.dataObject(bytes("""{"code":0,"data":{"version":"v1"}}"""))["version"]!!.toString().trim('"'))
        assertEquals(-1, Envelope.codeOf(bytes("""{"data":{}}""")))
        assertThrows(IllegalStateException::class.java) { Envelope.checkOk(bytes("""{"code":1,"data":"bad"}""")) }
        assertThrows(IllegalStateException::class.java) { Envelope.checkOk(bytes("""{"data":{}}""")) }
        assertThrows(IllegalStateException::class.java) { Envelope.dataObject(bytes("""{"code":0}""")) }
    }
}
