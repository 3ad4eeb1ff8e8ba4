package unified.vpn.sdk

import com.google.gson.annotations.SerializedName

/**
 * The config token from /config/token; times are epoch milliseconds.
 */
internal data class ConfigTokenResponse(
    @SerializedName("token")
    val token: String,
    @SerializedName("create_time")
    val creationTime: Long,
    @SerializedName("expire_time")
    val expireTime: Long
) {
    val isExpired: Boolean
        get() = System.currentTimeMillis() >= expireTime
}
