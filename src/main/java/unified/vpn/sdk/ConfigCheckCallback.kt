/*
 * Turns a config-check callback into a resumed coroutine continuation.
 */
package unified.vpn.sdk

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ConfigCheckCallback(private val cont: Continuation<Result<ConfigDataResponse>>) :
    Callback<ConfigDataResponse> {
    override fun failure(exception: VpnException) {
        // The exception is wrapped in the Result rather than thrown into the caller.
        cont.resume(Result.failure(exception))
    }

    override fun success(response: ConfigDataResponse) {
        cont.resume(Result.success(response))
    }
}
