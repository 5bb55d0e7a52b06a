package io.nautilus.android.client.assets

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RuleAssetInstallerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun copiesBundledRulesOnceAndAgainWhenOneGoesMissing() = runBlocking {
        val dir = File(context.filesDir, "home").apply { mkdirs() }
        var opened = 0
        val installer = RuleAssetInstaller({ name -> opened++; context.assets.open(name) }, dir)

        assertTrue(installer.ensureInstalled().isSuccess)
        val version = context.assets.open("rules/rule-assets.version").use { it.readBytes().decodeToString().trim() }
        assertEquals(version, File(dir, "rule-assets.installed").readText())
        for (name in listOf("geoip.metadb", "geosite.dat", "BundleMRS.7z")) {
            assertArrayEquals(context.assets.open("rules/$name").use { it.readBytes() }, File(dir, name).readBytes())
        }
        assertEquals(4, opened)

        assertTrue(installer.ensureInstalled().isSuccess)
        assertEquals(5, opened) // only the version file is read

        File(dir, "geosite.dat").delete()
        assertTrue(installer.ensureInstalled().isSuccess)
        assertTrue(File(dir, "geosite.dat").isFile)
        assertEquals(9, opened)
    }

    @Test
    fun aMissingBundleFailsWithoutStamping() = runBlocking {
        val dir = File(context.filesDir, "broken").apply { mkdirs() }
        val installer = RuleAssetInstaller({ name ->
            if (name.endsWith(".7z")) throw java.io.FileNotFoundException(name) else context.assets.open(name)
        }, dir)
        assertTrue(installer.ensureInstalled().isFailure)
        assertTrue(!File(dir, "rule-assets.installed").exists())
        assertTrue(dir.listFiles()!!.none { it.name.endsWith(".tmp") })
    }
}
