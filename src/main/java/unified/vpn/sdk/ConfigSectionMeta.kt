/*
 * Holds the id list saved per section, read from the JSON key "ids".
 */
package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

data class ConfigSectionMeta(
    @SerializedName("ids")
    val ids: List<String>,
)
