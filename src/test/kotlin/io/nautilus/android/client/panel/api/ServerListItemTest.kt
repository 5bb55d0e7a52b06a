package io.nautilus.android.client.panel.api

import kotlinx.serialization.decodeFromString
import org.junit.Assert.assertEquals
import org.junit.Test

/** The panel sends a node's rate as a number or a numeric string; anything else reads as no rate. */
class ServerListItemTest {
    @Test
    fun displayRateTakesNumbersAndNumericStringsOnly() {
        val items = PanelJson.decodeFromString<List<ServerListItem>>(
            """[{"name":"a","display_rate":1.5},{"name":"b","display_rate":"2"},{"name":"c","display_rate":-1},
               {"name":"d","display_rate":"fast"},{"name":"e","display_rate":null},{"name":"f"}]""",
        )
        assertEquals(listOf(1.5, 2.0, null, null, null, null), items.map { it.displayRate })
    }
}
