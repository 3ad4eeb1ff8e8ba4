package unified.vpn.sdk

import java.security.MessageDigest

/**
 * The params and sections of a fetch; stored sections are keyed by the params hash.
 */
internal data class RequestData(
    val params: Map<String, String>,
    val sections: List<String>
) {
    fun paramsHash(): String {
        val text = params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        return MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
