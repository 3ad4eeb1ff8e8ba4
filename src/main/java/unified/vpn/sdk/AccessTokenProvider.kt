package unified.vpn.sdk

/**
 * Gives the partner access token that the config token is asked with.
 */
fun interface AccessTokenProvider {
    fun provide(): String
}
