package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The servers that the credentials of a session name. Gson-serialisable.
 */
public class SwitcherCredentials {

    @SerializedName("servers")
    private final List<SwitcherServer> servers;

    public SwitcherCredentials(@NonNull List<SwitcherServer> servers) {
        this.servers = servers;
    }

    @NonNull
    public List<SwitcherServer> getServers() {
        return servers != null ? servers : new ArrayList<>();
    }

    /**
     * The first server whose address is the ip or whose name is the domain.
     */
    @Nullable
    public SwitcherServer findServerForIpName(@NonNull String ip, @NonNull String domain) {
        for (SwitcherServer server : getServers()) {
            if (ip.equals(server.getAddress()) || domain.equals(server.getName())) {
                return server;
            }
        }
        return null;
    }
}
