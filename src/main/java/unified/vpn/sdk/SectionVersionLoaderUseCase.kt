/*
 * Fetches one section version through TokenApi and unwraps the text in the reply's data field.
 */
package unified.vpn.sdk

import android.os.Bundle
import com.google.gson.Gson

/**
 * Gets one section version's data from /config/get/<version>.
 */
internal class SectionVersionLoaderUseCase(
    private val tokenApi: TokenApi
) {
    private val gson = Gson()

    suspend fun load(
        meta: ConfigSectionMeta,
        section: String,
        version: String,
        analyticsBundle: Bundle
    ): Result<String> = tokenApi.get(meta, section, version, analyticsBundle).mapCatching {
        // A null parse or a null data field throws inside mapCatching, so the caller gets a failed
        // Result instead of an exception.
        gson.fromJson(it, SerializableStringData::class.java)?.data ?: error("No data for $section $version")
    }
}
