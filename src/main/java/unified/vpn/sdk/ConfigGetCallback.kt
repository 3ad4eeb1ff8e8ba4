/*
 * Resumes a suspended section fetch with a Result of the response text.
 */
package unified.vpn.sdk

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ConfigGetCallback(private val cont: Continuation<Result<String>>) :
    Callback<CallbackData> {
    override fun failure(exception: VpnException) {
        cont.resume(Result.failure(exception))
    }

    override fun success(response: CallbackData) {
        // The caller receives just the raw body text, not the CallbackData.
        cont.resume(Result.success(response.body))
    }
}
