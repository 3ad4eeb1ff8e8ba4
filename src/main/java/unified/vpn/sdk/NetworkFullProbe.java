/*
 * Runs the given probes one after another inside one background task, blocking on each before
 * starting the next; the task's result lists the outcomes in probe order.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs every probe in turn in the background and gives the results of those that succeeded.
 */
public class NetworkFullProbe {

    private final List<NetworkProbe> probes;

    public NetworkFullProbe(@NonNull List<NetworkProbe> probes) {
        this.probes = probes;
    }

    public Task<List<NetworkProbeResult>> probe() {
        return Task.callInBackground(() -> {
            List<NetworkProbeResult> results = new ArrayList<>();
            for (NetworkProbe probe : probes) {
                Task<NetworkProbeResult> task = probe.probe();
                task.waitForCompletion();
                // Faulted probes and null results are dropped, so the list may be shorter than the
                // probes or empty.
                if (!task.isFaulted() && task.getResult() != null) {
                    results.add(task.getResult());
                }
            }
            return results;
        });
    }
}
