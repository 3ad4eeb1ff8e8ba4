package unified.vpn.sdk

import android.os.Bundle

/**
 * Asks /config/token with the partner access token and stores the config token it gets.
 */
internal class TokenFetchUseCase(
    private val tokenApi: TokenApi,
    private val accessTokenProvider: AccessTokenProvider,
    private val configStorageRepository: ConfigStorageRepository
) {
    suspend fun load(params: Map<String, String>, analytics: Bundle): Result<ConfigTokenResponse> =
        tokenApi.load(accessTokenProvider.provide(), params, analytics).onSuccess {
            configStorageRepository.saveTokenData(it)
        }
}
