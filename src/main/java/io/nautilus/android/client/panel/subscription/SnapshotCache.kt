package io.nautilus.android.client.panel.subscription

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import io.nautilus.android.client.panel.api.PanelJson
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * 同步周期偏好(DataStore)读取 + 订阅快照文件缓存(`availability.json`)写入。
 * [dir] 在 [read] 中作为 `DataStore<Preferences>`,在 [save] 中作为缓存目录 `File`。
 */
class SnapshotCache(private val dir: Any) {
  /** The availability cache file, for a cache made on a directory. */
  val file: File get() = File(dir as File, "availability.json")

  /** 读全局同步周期;未设置 / 无法识别 → [SyncInterval.SixHours]。 */
  suspend fun read(): SyncInterval {
    @Suppress("UNCHECKED_CAST")
    val name = (dir as DataStore<Preferences>).data.map { it[KEY] }.first()
    if (name != null) {
      // Matched by exact enum name; a stored name with no matching entry falls through to
      // SixHours.
      SyncInterval.entries.firstOrNull { it.name == name }?.let { return it }
    }
    return SyncInterval.SixHours
  }

  /** Stores the sync interval by name, so that it outlives the process; [read] gives it back. */
  suspend fun write(interval: SyncInterval) {
    @Suppress("UNCHECKED_CAST")
    (dir as DataStore<Preferences>).edit { it[KEY] = interval.name }
  }

  /** 先写 `tmp` 再 rename 为 `availability.json`;任何异常都静默忽略。 */
  fun save(fetchedAt: Long, subscribe: SubscribeData) {
    // The cast sits outside runCatching, so a dir that is not a File throws instead of being
    // ignored.
    val cacheDir = dir as File
    runCatching {
      cacheDir.mkdirs()
      // Writing to tmp first means a half-written file never replaces availability.json when the
      // rename succeeds.
      val tmp = File(cacheDir, "availability.json.tmp")
      tmp.writeText(PanelJson.encodeToString(CachedSnapshot.serializer(), CachedSnapshot(fetchedAt, subscribe)))
      val target = File(cacheDir, "availability.json")
      if (!tmp.renameTo(target)) {
        // rename 失败时退化为 copy+delete。
        tmp.copyTo(target, overwrite = true)
        tmp.delete()
      }
    }
  }

  companion object {
    val KEY = stringPreferencesKey("subscription_sync_interval")
  }
}
