/*
 * Exposes three backend config endpoints as suspend functions returning Result: load trades a user
 * auth token for configs, check posts a configs map with params, and get fetches one version's
 * content. Each serializes its request with Gson where there is a body, passes the backend an
 * analytics bundle plus a TokenApiAnalytics entry, and suspends until a callback adapter resumes
 * it. Failures arrive as failed Results, not exceptions.
 */
package unified.vpn.sdk

import android.os.Bundle
import com.google.gson.Gson
import kotlin.Result
import kotlin.coroutines.suspendCoroutine

/**
 * Load configs by auth token
 */
internal class TokenApi(
    private val backend: CarrierBackend,
    private val gson: Gson,
) {
    companion object {
        const val AUTH_HEADER = "Authorization"

        const val ENDPOINT_TOKEN = "/config/token"
        const val ARG_AUTH_METHOD = "auth_method"
        const val AUTH_METHOD_USER = "user"
        const val ARG_AUTH_TOKEN = "auth_token"
        const val ARG_PARAMS = "params"

        const val ENDPOINT_CHECK = "/config/check"
        const val ARG_SDK_VERSION = "sdk_version"
        const val ARG_APP_VERSION = "app_version"
        const val ARG_CONFIGS = "configs"

        /**
         * The version is appended directly to this path, so version "v2" requests
         * "/config/get/v2".
         */
        const val ENDPOINT_GET = "/config/get/"
    }

    suspend fun check(
        token: String,
        configs: Map<String, String>,
        params: Map<String, String>,
        analyticsBundle: Bundle
    ): Result<ConfigDataResponse> {
        // The same map is serialized as the body and handed to analytics, so both see the configs
        // and params.
        val requestParams = mapOf(ARG_CONFIGS to configs, ARG_PARAMS to params)
        // The token travels as a Bearer Authorization header here, whereas load sends it inside
        // the JSON body with no headers.
        return suspendCoroutine { continuation ->
            backend.postRequest(
                ENDPOINT_CHECK,
                gson.toJson(requestParams),
                mapOf(AUTH_HEADER to "Bearer $token"),
                ConfigDataResponse::class.java,
                analyticsBundle,
                TokenApiAnalytics.forCheck(requestParams),
                false,
                ConfigCheckCallback(continuation),
            )
        }
    }

    suspend fun get(
        meta: ConfigSectionMeta,
        section: String,
        version: String,
        analyticsBundle: Bundle
    ): Result<String> {
        // meta and section only feed analytics; the request path depends on version alone.
        return suspendCoroutine { continuation ->
            backend.getRequest(
                ENDPOINT_GET + version,
                emptyMap(),
                analyticsBundle,
                TokenApiAnalytics.forGet(meta, section, version),
                ConfigGetCallback(continuation),
            )
        }
    }

    suspend fun load(
        token: String,
        params: Map<String, String>,
        analyticsBundle: Bundle
    ): Result<ConfigTokenResponse> {
        val requestParams = mapOf(
            ARG_AUTH_METHOD to AUTH_METHOD_USER,
            ARG_AUTH_TOKEN to token,
            ARG_PARAMS to params
        )
        return suspendCoroutine { continuation ->
            backend.postRequest(
                ENDPOINT_TOKEN,
                gson.toJson(requestParams),
                emptyMap(),
                ConfigTokenResponse::class.java,
                analyticsBundle,
                TokenApiAnalytics.forToken(),
                false,
                ConfigTokenCallback(continuation),
            )
        }
    }
}
