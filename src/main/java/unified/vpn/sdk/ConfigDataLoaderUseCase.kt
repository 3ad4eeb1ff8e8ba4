/*
 * Gets config data from the backend with a valid token, making up to three attempts. Each attempt
 * refreshes the token, merges the caller's params with the app and SDK versions, and calls
 * TokenApi.check with the known section versions. An unauthorized reply resets the token and
 * retries, while a network error or an empty token ends with null.
 */
package unified.vpn.sdk

import android.os.Bundle
import java.net.HttpURLConnection
import kotlinx.coroutines.CancellationException

internal class ConfigDataLoaderUseCase(
    private val logger: Logger,
    private val validTokenUseCase: ValidTokenUseCase,
    private val tokenApi: TokenApi,
    private val appVersion: String,
    private val sdkVersion: String
) {

    suspend fun load(
        params: Map<String, String>,
        analyticsBundle: Bundle,
        sectionVersions: Map<String, String>
    ): ConfigDataResponse? {
        // The range 0..2 gives three attempts. An attempt moves on to the next one when it gets a
        // null response or throws a non-cancellation error, which is logged.
        for (i in 0..2) {
            try {
                val token = validTokenUseCase.refreshToken(analyticsBundle)
                if (token.exceptionOrNull() is NetworkRelatedException) {
                    return null
                }

                val actualToken = token.getOrNull() ?: ""
                if (actualToken.isEmpty()) {
                    return null
                }
                val requestParams = LinkedHashMap<String, String>()
                requestParams.putAll(params)
                val sdkParams = mapOf(
                    "app_version" to appVersion,
                    "sdk_version" to sdkVersion
                )
                // These are added after the caller's params, so app_version and sdk_version
                // override caller keys of the same name.
                requestParams.putAll(sdkParams)
                val configResult = tokenApi.check(
                    actualToken,
                    sectionVersions,
                    requestParams,
                    analyticsBundle,
                )
                val cause = configResult.exceptionOrNull()
                if (cause is NetworkRelatedException) {
                    return null
                } else {
                    if (cause is PartnerApiException && cause.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        validTokenUseCase.reset()
                        continue
                    }
                }
                val response = configResult.getOrNull()
                if (response != null) {
                    return response
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                logger.error(e)
            }
        }
        return null
    }
}
