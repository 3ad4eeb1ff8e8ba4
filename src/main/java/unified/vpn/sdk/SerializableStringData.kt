package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

/**
 * A section's data as text: the "config" of /config/check and the reply of /config/get.
 */
internal data class SerializableStringData(
    @SerializedName("data")
    val data: String?
)
