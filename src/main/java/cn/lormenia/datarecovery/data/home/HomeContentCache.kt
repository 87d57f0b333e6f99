/*
 * Keeps one HomeContent snapshot as JSON in private shared preferences under a single key, so the
 * last loaded content can be shown again. write replaces the previous snapshot through
 * HomeContentCacheDto. read rebuilds it with slot order applied, or returns null.
 */
package cn.lormenia.datarecovery.data.home

import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson

internal class HomeContentCache(context: Context) {
    private val prefs = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)
    private val gson = Gson()

    // Returns null when nothing is stored or the stored JSON cannot be parsed.
    fun read(): HomeContent? {
        // A blank stored string counts as no cache, the same as a missing key.
        val raw = prefs.getString(HomeContentKey, null)?.takeIf(String::isNotBlank) ?: return null
        // Parse failures are swallowed, so corrupted data yields null instead of an exception.
        return runCatching {
            gson.fromJson(raw, HomeContentCacheDto::class.java)?.toHomeContent()
        }.getOrNull()
    }

    fun write(content: HomeContent) {
        val raw = gson.toJson(HomeContentCacheDto.from(content))
        prefs.edit { putString(HomeContentKey, raw) }
    }

    private companion object {
        const val PreferencesName = "home_content_cache"
        const val HomeContentKey = "home_content_v1"
    }
}
