/*
 * Resumes a suspended token-based config load with a Result of the parsed ConfigTokenResponse.
 */
package unified.vpn.sdk

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ConfigTokenCallback(private val cont: Continuation<Result<ConfigTokenResponse>>) :
    Callback<ConfigTokenResponse> {

    override fun failure(exception: VpnException) {
        // Failures resolve the coroutine normally as a failed Result instead of throwing.
        cont.resume(Result.failure(exception))
    }

    override fun success(response: ConfigTokenResponse) {
        cont.resume(Result.success(response))
    }
}
