package io.nautilus.android.data

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataSourcesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun install(pkg: String, label: String, internet: Boolean, launcher: Boolean) {
        val info = PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
            requestedPermissions = if (internet) arrayOf(Manifest.permission.INTERNET) else arrayOf()
        }
        val pm = shadowOf(context.packageManager)
        pm.installPackage(info)
        if (launcher) {
            val activity = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(activity)
            pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    @Test
    fun listsLaunchableInternetAppsSortedByLabelWithoutItself() = runBlocking {
        install("com.example.zebra", "zebra", internet = true, launcher = true)
        install("com.example.alpha", "Alpha", internet = true, launcher = true)
        install("com.example.offline", "Offline", internet = false, launcher = true)
        install("com.example.service", "Service", internet = true, launcher = false)
        install(context.packageName, "Self", internet = true, launcher = true)

        val apps = PackageManagerAppsSource(context).installed()

        assertEquals(listOf(AppEntry("com.example.alpha", "Alpha"), AppEntry("com.example.zebra", "zebra")), apps)
    }

    @Test
    fun iconsAreServedFromTheCacheOnceLoaded() = runBlocking {
        install("com.example.alpha", "Alpha", internet = true, launcher = true)
        val icon = BitmapDrawable(context.resources, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        shadowOf(context.packageManager).setApplicationIcon("com.example.alpha", icon)
        val loader = PmAppIconLoader(context)
        val first = loader.load("com.example.alpha")
        assertNotNull(first)
        assertSame(first, loader.load("com.example.alpha"))
    }

    @Test
    fun listsOnlyKnownGeoFilesThatArePresent() {
        val home = File(context.filesDir, "geo").apply { mkdirs() }
        File(home, "geosite.dat").writeBytes(ByteArray(3))
        File(home, "geoip.metadb").writeBytes(ByteArray(5))
        File(home, "GeoIP.dat").mkdirs()
        File(home, "other.dat").writeBytes(ByteArray(1))

        val rows = HomeDirProviderFilesSource(home).listGeoFiles()

        assertEquals(listOf("geoip.metadb" to "mmdb", "geosite.dat" to "geosite"), rows.map { it.name to it.target })
        assertEquals(listOf(5L, 3L), rows.map { it.sizeBytes })
    }
}
