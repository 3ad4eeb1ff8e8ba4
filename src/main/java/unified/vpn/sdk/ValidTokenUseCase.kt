/*
 * Returns a usable token string. It reuses the stored token while it is unexpired, and otherwise
 * fetches one through tokenFetchUseCase and then reads storage again.
 */
package unified.vpn.sdk

import android.os.Bundle

internal class ValidTokenUseCase(
    private val readTokenUseCase: ConfigTokenUseCase,
    private val tokenFetchUseCase: TokenFetchUseCase
) {
    @ExpectedApi
    suspend fun refreshToken(analyticsBundle: Bundle = Bundle.EMPTY): Result<String> {
        val storedToken = readTokenUseCase.read()
        // A stored token that has not expired yet is returned without a network fetch
        if (storedToken != null && !storedToken.isExpired) {
            return Result.success(storedToken.token)
        }
        // Any exception from load, including its failed Result rethrown by getOrThrow, becomes a
        // failed Result.
        return runCatching {
            val params = emptyMap<String, String>()
            val tokenCompatAnalytics = TokenApiAnalytics.forTokenRequest(analyticsBundle, storedToken)
            tokenFetchUseCase.load(params, tokenCompatAnalytics).getOrThrow()
            val freshToken = readTokenUseCase.read()
            // If storage is still empty after load, success is returned with an empty string.
            freshToken?.token.orEmpty()
        }
    }

    fun reset() = readTokenUseCase.reset()
}
