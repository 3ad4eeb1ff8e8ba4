/*
 * Gson model of a config reply: per-section data keyed by name, a ttl, and an optional revision.
 */
package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

internal data class ConfigDataResponse(
    @SerializedName("configs")
    val configs: Map<String, ConfigDataSection>?,
    @SerializedName("ttl")
    val ttl: Long,
    @SerializedName("revision")
    val revision: String?
)
