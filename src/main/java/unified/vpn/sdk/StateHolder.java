/*
 * Holds the live status of one VPN session: its state, traffic counters, connection attempt id and
 * connect time. The state is read and written through synchronized methods. The traffic stats and
 * the timestamp are volatile fields that are replaced whole. startConnection opens a new attempt
 * with a fresh id and zeroed traffic. onVpnConnected and resetTimer set and clear the connect
 * time.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

class StateHolder {
    private volatile VpnState state;
    /**
     * Swapped for a new object on each update instead of being changed in place, so a reader
     * always gets in and out from the same update.
     */
    private volatile TrafficStats trafficStats = new TrafficStats(0, 0);
    /**
     * Starts as ConnectionAttemptId.NULL until startConnection or updateConnectionId replaces it.
     */
    @NonNull
    private ConnectionAttemptId connectionAttemptId;

    /**
     * Zero means no connect time is recorded; otherwise it holds wall-clock milliseconds from
     * onVpnConnected.
     */
    private volatile long startVpnTimestamp = 0;

    public StateHolder() {
        this(VpnState.IDLE);
    }
    public StateHolder(VpnState state) {
        this.connectionAttemptId = ConnectionAttemptId.NULL;
        this.state = state;
    }

    private void resetTraffic() {
        this.trafficStats = new TrafficStats(0, 0);
    }

    @NonNull
    public ConnectionAttemptId getConnectionAttemptId() {
        return connectionAttemptId;
    }

    public long getStartVpnTimestamp() {
        return startVpnTimestamp;
    }

    public synchronized VpnState getState() {
        return state;
    }

    public TrafficStats getTrafficStats() {
        return trafficStats;
    }

    /**
     * Unlike the other checks, this one reads the volatile state without taking the lock.
     */
    public boolean isIdleOrPaused() {
        return state == VpnState.PAUSED || state == VpnState.IDLE;
    }

    public synchronized boolean isPaused() {
        return state == VpnState.PAUSED;
    }

    public synchronized boolean isStarted() {
        return state == VpnState.CONNECTED;
    }

    /**
     * True in any of the three connecting phases: vpn, permissions or credentials.
     */
    public synchronized boolean isStarting() {
        return
                state == VpnState.CONNECTING_VPN ||
                        state == VpnState.CONNECTING_PERMISSIONS ||
                        state == VpnState.CONNECTING_CREDENTIALS;
    }

    public void onVpnConnected() {
        this.startVpnTimestamp = System.currentTimeMillis();
    }

    public void resetTimer() {
        this.startVpnTimestamp = 0L;
    }

    public synchronized void setState(VpnState state) {
        this.state = state;
    }

    /**
     * Each call starts a new attempt, giving it a fresh generated id and zeroing the traffic
     * counters.
     */
    public void startConnection() {
        connectionAttemptId = ConnectionAttemptId.generateId();
        resetTraffic();
    }

    public void updateConnectionId(ConnectionAttemptId connectionAttemptId) {
        this.connectionAttemptId = connectionAttemptId;
    }

    public void updateTraffic(long in, long out) {
        trafficStats = new TrafficStats(in, out);
    }


}
