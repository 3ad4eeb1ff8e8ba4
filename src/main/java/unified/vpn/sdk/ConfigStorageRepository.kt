/*
 * Persists configuration-service state in a key-value store: an access token, a raw config object,
 * a list of pending section requests, and per-section data, version, timestamp and metadata. Every
 * key is built from a constant prefix plus carrierId, so separate carriers never overwrite each
 * other. Section keys also embed a params hash and a section name. Objects are stored as Gson JSON
 * strings, and anything missing or unparsable reads back as null, an empty list, an empty string
 * or 0. Each suspend function runs its store access on Dispatchers.IO.
 */
package unified.vpn.sdk

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ConfigStorageRepository(
    private val storeHelper: KeyValueStorage,
    private val carrierId: String,
    private val gson: Gson
) {
    /**
     * Keys for the token, config and request list take only carrierId, so each carrier holds one
     * of each.
     */
    private fun configKey(): String = "$KEY_CONFIG.$carrierId"

    private fun requestsKey(): String = "$KEY_REQUESTS.$carrierId"

    // expected in format: '$KEY_SECTION_DATA.$carrierId.$paramsHash.$section'
    private fun sectionDataKey(paramsHash: String, section: String) =
        "$KEY_SECTION_DATA.$carrierId.$paramsHash.$section"

    // expected in format: '$KEY_SECTION_META.$carrierId.$paramsHash.$section'
    private fun sectionMetaKey(paramsHash: String, section: String) =
        "$KEY_SECTION_META.$carrierId.$paramsHash.$section"

    // expected in format: '$KEY_SECTION_TIME.$carrierId.$paramsHash.$section'
    private fun sectionTimeKey(paramsHash: String, section: String) =
        "$KEY_SECTION_TIME.$carrierId.$paramsHash.$section"

    // expected in format: '$KEY_SECTION_VERSION.$carrierId.$paramsHash.$section'
    private fun sectionVersionKey(paramsHash: String, section: String) =
        "$KEY_SECTION_VERSION.$carrierId.$paramsHash.$section"

    private fun tokenKey(): String = "$KEY_ACCESS_TOKEN.$carrierId"

    /**
     * A missing token reads as the empty-string default, which Gson parses to null; malformed JSON
     * throws and is also turned into null.
     */
    fun loadTokenData(): ConfigTokenResponse? {
        val tokenData =
            storeHelper.getString(tokenKey(), "")

        return try {
            gson.fromJson(
                tokenData,
                ConfigTokenResponse::class.java
            )
        } catch (e: Throwable) {
            null
        }
    }

    fun saveTokenData(response: ConfigTokenResponse) {
        storeHelper.edit()
            .putString(tokenKey(), gson.toJson(response))
            .apply()
    }

    /**
     * Both a missing entry (null from Gson) and a parse failure collapse to an empty list, so
     * callers never receive null.
     */
    suspend fun loadRequests(): List<RequestData> {
        return withContext(Dispatchers.IO) {
            val string = storeHelper.getString(requestsKey(), "")
            try {
                val requestsType = object : TypeToken<List<RequestData>>() {}.type
                gson.fromJson<List<RequestData>>(string, requestsType)
            } catch (e: Throwable) {
                null
            } ?: emptyList()
        }
    }

    /**
     * Merges new requests into the stored list rather than replacing it. Two requests are equal
     * when their paramsHash matches and their sections match as sorted sets, so order and repeated
     * names are ignored.
     */
    suspend fun saveRequests(requests: List<RequestData>) {
        withContext(Dispatchers.IO) {
            val loaded = loadRequests()

            // Existing entries keep their positions; new ones are appended after them.
            val toSave = mutableListOf<RequestData>().apply {
                addAll(loaded)
            }

            // add only requests that are not stored yet
            for (r in requests) {
                // Because toSave grows inside the loop, duplicates within the incoming batch are
                // also dropped. For example, incoming [a,b] and then [b,a] with the same hash add
                // only the first.
                val idx = toSave.indexOfFirst {
                    it.paramsHash() == r.paramsHash() &&
                        it.sections.toSortedSet() == r.sections.toSortedSet()
                }
                if (idx < 0) {
                    toSave.add(r)
                }
            }
            storeHelper.edit()
                .putString(requestsKey(), gson.toJson(toSave))
                .apply()
        }
    }

    /**
     * Keeps each stored request that matches none of the given ones, using the same
     * hash-and-section-set equality as saveRequests. Given requests that are not stored change
     * nothing.
     */
    suspend fun deleteRequests(requests: List<RequestData>) {
        withContext(Dispatchers.IO) {
            val loaded = loadRequests()

            val toSave = mutableListOf<RequestData>()

            loaded@ for (s in loaded) {
                for (r in requests) {
                    if (r.paramsHash() == s.paramsHash() &&
                        r.sections.toSortedSet() == s.sections.toSortedSet()
                    ) {
                        // Skips to the next stored entry on the first match, so a stored request
                        // is dropped at most once and never added.
                        continue@loaded
                    }
                }

                toSave.add(s)
            }

            storeHelper.edit()
                .putString(requestsKey(), gson.toJson(toSave))
                .apply()
        }
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed.
     */
    suspend fun loadConfig(): CdmsConfig? {
        return withContext(Dispatchers.IO) {
            val string = storeHelper.getString(configKey(), "")
            try {
                gson.fromJson(string, CdmsConfig::class.java)
            } catch (e: Throwable) {
                null
            }
        }
    }

    suspend fun saveConfig(config: CdmsConfig) {
        withContext(Dispatchers.IO) {
            storeHelper.edit()
                .putString(configKey(), gson.toJson(config))
                .apply()
        }
    }

    /**
     * An absent section yields an empty string, not null.
     */
    suspend fun getSectionData(paramsHash: String, section: String): String {
        return withContext(Dispatchers.IO) {
            storeHelper.getString(sectionDataKey(paramsHash, section), "")
        }
    }

    suspend fun updateSectionData(paramsHash: String, section: String, data: String) {
        withContext(Dispatchers.IO) {
            storeHelper.edit()
                .putString(sectionDataKey(paramsHash, section), data)
                .apply()
        }
    }

    suspend fun getSectionVersion(paramsHash: String, section: String): String {
        return withContext(Dispatchers.IO) {
            storeHelper.getString(sectionVersionKey(paramsHash, section), "")
        }
    }

    suspend fun updateSectionVersion(paramsHash: String, section: String, version: String) {
        withContext(Dispatchers.IO) {
            storeHelper.edit()
                .putString(sectionVersionKey(paramsHash, section), version)
                .apply()
        }
    }

    /**
     * Yields 0 when no time has been recorded for the section.
     */
    suspend fun getSectionTime(paramsHash: String, section: String): Long {
        return withContext(Dispatchers.IO) {
            storeHelper.getLong(sectionTimeKey(paramsHash, section), 0L)
        }
    }

    suspend fun updateSectionTime(paramsHash: String, section: String, time: Long) {
        withContext(Dispatchers.IO) {
            storeHelper.edit()
                .putLong(sectionTimeKey(paramsHash, section), time)
                .apply()
        }
    }

    /**
     * Returns null for a missing or unparsable meta entry.
     */
    suspend fun getSectionMeta(paramsHash: String, section: String): ConfigSectionMeta? {
        return withContext(Dispatchers.IO) {
            try {
                gson.fromJson(
                    storeHelper.getString(sectionMetaKey(paramsHash, section), ""),
                    ConfigSectionMeta::class.java
                )
            } catch (e: Throwable) {
                null
            }
        }
    }

    suspend fun updateSectionMeta(paramsHash: String, section: String, meta: ConfigSectionMeta) {
        withContext(Dispatchers.IO) {
            storeHelper.edit()
                .putString(sectionMetaKey(paramsHash, section), gson.toJson(meta))
                .apply()
        }
    }

    /**
     * Removes only stored requests for this hash whose distinct sections are exactly this one
     * section. For example, with section x, a request for [x] is removed, while [x,y] is kept
     * because its set size is 2.
     */
    private suspend fun deleteRequest(paramsHash: String, section: String) {
        withContext(Dispatchers.IO) {
            val loaded = loadRequests()

            // drop only requests that cover exactly this single section
            val toSave = loaded.filter {
                !(
                    it.paramsHash() == paramsHash &&
                        it.sections.toSortedSet().size == 1 &&
                        it.sections.first() == section
                    )
            }

            storeHelper.edit()
                .putString(requestsKey(), gson.toJson(toSave))
                .apply()
        }
    }

    /**
     * Clears the data, version and time keys in one edit. The meta key is not part of that edit.
     * The same section is then removed from the pending request list.
     */
    suspend fun deleteSectionData(paramsHash: String, section: String) {
        withContext(Dispatchers.IO) {
            storeHelper.edit()
                .remove(sectionDataKey(paramsHash, section))
                .remove(sectionVersionKey(paramsHash, section))
                .remove(sectionTimeKey(paramsHash, section))
                .apply()

            deleteRequest(paramsHash, section)
        }
    }

    /**
     * Prefixes for every stored key. Changing one makes previously saved values unreachable under
     * the new key.
     */
    companion object {
        const val KEY_ACCESS_TOKEN = "unified.vpn.sdk.config.api.token"
        const val KEY_CONFIG = "unified.vpn.sdk.config.api.raw"
        const val KEY_REQUESTS = "unified.vpn.sdk.config.api.requests"
        const val KEY_SECTION_DATA = "unified.vpn.sdk.config.api.data"
        const val KEY_SECTION_META = "unified.vpn.sdk.config.api.meta"
        const val KEY_SECTION_TIME = "unified.vpn.sdk.config.api.time"
        const val KEY_SECTION_VERSION = "unified.vpn.sdk.config.api.version"
    }
}
