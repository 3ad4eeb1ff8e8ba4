/*
 * Builds a snapshot of the VPN session as a SessionInfo and hands it back as a bolts Task.
 * getStatus runs in the given coroutine scope and fills one shared SessionInfo.Builder through a
 * fixed series of build steps. Each step waits on a RemoteVpnBolts Task through taskToSuspend.
 * suspendToTask turns the finished coroutine back into a Task, so any exception thrown by a step
 * fails the whole result.
 */
package unified.vpn.sdk

import android.os.Bundle
import com.anchorfree.bolts.Continuation
import com.anchorfree.bolts.Task
import com.anchorfree.bolts.TaskCompletionSource
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class SessionInfoUseCase(
    private val remoteVpn: RemoteVpnBolts,
    private val switcherParametersReader: SwitcherParametersReader,
    private val scope: CoroutineScope,
) {

    /**
     * The steps run one after another, so lastCredentials and connectionStatus are each fetched
     * twice instead of being shared between steps.
     */
    fun getStatus(): Task<SessionInfo> = suspendToTask(scope) {
        val builder = SessionInfo.Builder()
        buildStateTask(builder)
        buildCredsStatus(builder)
        buildTransportConfig(builder)
        buildConnectionInfo(builder)
        buildConnectedServerStatus(builder)
        builder.build()
    }

    private suspend fun buildConnectedServerStatus(builder: SessionInfo.Builder) {
        val lastCreds = remoteVpn.lastCredentials.taskToSuspend()
        val status = remoteVpn.connectionStatus.taskToSuspend()
        // Start from empty server info; it is replaced only when the connected server is found
        builder.withConnectedServerInfo(ConnectedServerInfo("", ""))
        // If either value is null, the empty server info set just above stays in the result.
        if (lastCreds != null && status != null) {
            val credentials = switcherParametersReader.credentialsFromResponse(lastCreds.customParams)
            // A status with no successful ip/name, or an ip/domain pair that matches no server,
            // returns early and keeps the empty info. A matched server with a null country gives
            // an empty country string.
            val successIpName = status.successIpName ?: return
            val server = credentials.findServerForIpName(
                successIpName.ip,
                successIpName.domain
            )
            server ?: return
            builder.withConnectedServerInfo(ConnectedServerInfo(successIpName.ip, server.country.orEmpty()))
        }
    }

    private suspend fun buildConnectionInfo(builder: SessionInfo.Builder) {
        val status = remoteVpn.connectionStatus.taskToSuspend()
        if (status != null) {
            builder.withStatus(status)
        }
    }

    private suspend fun buildCredsStatus(builder: SessionInfo.Builder) {
        val lastCreds = remoteVpn.lastCredentials.taskToSuspend()
        if (lastCreds != null) {
            val startConfig = switcherParametersReader.startConfigFromResponse(lastCreds.customParams)
            val credentials = switcherParametersReader.credentialsFromResponse(lastCreds.customParams)
            val clientInfo = switcherParametersReader.clientInfo(lastCreds.customParams)
            builder.withSessionConfig(startConfig.sessionConfig)
                .withConfig(lastCreds.config)
                .withClientInfo(clientInfo)
                .withCarrier(clientInfo.carrierId)
                .withTransport(startConfig.sessionConfig.transport)
                .withCredentials(credentials)
        } else {
            // With no stored credentials, the session fields are reset to empty values, and client
            // info and carrier are left unset.
            builder.withSessionConfig(SessionConfig.empty())
                .withConfig("")
                .withTransport("")
                .withCredentials(null)
        }
    }

    private suspend fun buildStateTask(builder: SessionInfo.Builder) {
        val state = remoteVpn.state.taskToSuspend()
        // A null state is skipped rather than written to the builder.
        if (state != null) {
            builder.withState(state)
        }
    }

    private suspend fun buildTransportConfig(builder: SessionInfo.Builder) {
        // The reply bundle may be null or may lack the "extra:last:config" key, and in both cases
        // the transport config is not set.
        val bundle =
            remoteVpn.transportBundleOperation(1, Bundle.EMPTY).taskToSuspend()
        val transportConfig = bundle?.getString("extra:last:config")
        if (transportConfig != null) {
            builder.withTransportConfig(transportConfig)
        }
    }

    /**
     * The returned Task is handed back before action runs, and it completes later from inside the
     * launched coroutine. Every failure is converted through VpnException.castVpnException before
     * it is set as the Task error.
     */
    private fun <T> suspendToTask(scope: CoroutineScope, action: suspend () -> T): Task<T> {
        val completion = TaskCompletionSource<T>()
        scope.launch {
            runCatching { action() }
                .onSuccess { res ->
                    completion.trySetResult(res)
                }
                .onFailure { throwable ->
                    completion.setError(VpnException.castVpnException(throwable))
                }
        }
        return completion.task
    }

    /**
     * The coroutine suspends until the bolts Task finishes, then resumes with the Task's result or
     * rethrows its error.
     */
    suspend fun <T> Task<T>.taskToSuspend(): T = suspendCancellableCoroutine { cont ->
        continueWith(Continuation<T, Unit> {
            if (it.isFaulted) {
                cont.resumeWithException(it.error)
            } else {
                cont.resume(it.result)
            }
        })
    }
}
