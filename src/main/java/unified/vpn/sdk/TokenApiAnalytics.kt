/*
 * Builds analytics payloads for the config and token API calls. forCheck and forGet return
 * IAnalyticsExtender lambdas that set trackingData.events to an api_request and an api_response
 * bundle. Each bundle is tagged with its endpoint path as source and carries JSON made by the
 * shared Gson instance. forToken adds token timing details as extras, and forTokenRequest copies a
 * caller bundle and records why a token is being requested.
 */
package unified.vpn.sdk

import android.os.Bundle
import com.google.gson.Gson

internal object TokenApiAnalytics {
    private val gson = Gson()

    fun forCheck(requestParams: Map<String, Any>) = IAnalyticsExtender<ConfigDataResponse?> { trackingData, response ->
        trackingData.events = mapOf(
            "api_response" to Bundle().apply {
                putString("source", "/config/check")
                putString(
                    "api_content",
                    gson.toJson(mapOf("response" to mapOf(
                        "configs" to response?.configs?.mapValues {
                            mapOf(
                                "error" to it.value.error,
                                "version" to it.value.version,
                                "ids" to it.value.ids,
                            )
                        },
                        "ttl" to response?.ttl,
                        "revision" to response?.revision
                    )))
                )
            },
            "api_request" to Bundle().apply {
                putString("source", "/config/check")
                putString("api_content", gson.toJson(requestParams))
            }
        )
    }

    fun forGet(meta: ConfigSectionMeta?, section: String, version: String) = IAnalyticsExtender<CallbackData?> { trackingData, data ->
        trackingData.events = mapOf(
            "api_request" to Bundle().apply {
                putString("source", "/config/get")
                // The request is logged as a configs map that holds only the requested section,
                // with the given version and the meta ids, which are null when meta is null.
                putString(
                    "api_content",
                    gson.toJson(
                        mapOf(
                            "configs" to mapOf(
                                section to mapOf(
                                    "version" to version,
                                    "ids" to meta?.ids
                                )
                            )
                        )
                    )
                )
            },
            "api_response" to Bundle().apply {
                putString("source", "/config/get")
            }
        )
        trackingData.addExtras(Bundle())
    }

    fun forToken() = IAnalyticsExtender<ConfigTokenResponse> { trackingData, response ->
        trackingData.addExtras(Bundle().apply {
            // When the response is null, no details key is written, but an empty extras bundle is
            // still added.
            response?.let {
                putString("details", gson.toJson(mapOf(
                    "create_time" to response.creationTime,
                    "expire_time" to response.expireTime
                )))
            }
        })
    }

    fun forTokenRequest(bundle: Bundle, token: ConfigTokenResponse?) = Bundle().apply {
        putAll(bundle)
        // Any non-null token counts as expired, since ValidTokenUseCase only requests a token when
        // the stored one is missing or expired.
        putString("reason", token?.let { "expired" } ?: "absent")
    }
}
