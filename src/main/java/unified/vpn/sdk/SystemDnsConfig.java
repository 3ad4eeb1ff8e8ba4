/*
 * Reads the DNS servers that DHCP gave the current Wi-Fi connection. It does this only when the
 * supplicant state maps to CONNECTED or OBTAINING_IPADDR. It adds dns1 and then dns2, skipping any
 * that are zero. It returns an empty list when Wi-Fi has no connection info or is in another
 * state.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class SystemDnsConfig {


    private static final Logger LOGGER = Logger.create("SystemDnsConfig");
    private final Context context;

    public SystemDnsConfig(Context context) {
        this.context = context;
    }

    /**
     * IPv4 address int (lowest byte first) to byte array
     *
     * @param addr address
     * @return address bytes
     */
    public static byte[] toIPByteArray(int addr) {
        // Example: 0x0100A8C0 gives the bytes C0, A8, 00, 01, which is 192.168.0.1.
        return new byte[]{
                (byte) addr,
                (byte) (addr >>> 8),
                (byte) (addr >>> 16),
                (byte) (addr >>> 24)
        };
    }


    List<InetAddress> read() {
        List<InetAddress> list = new ArrayList<>();
        // Uses the application context to look up the Wi-Fi system service.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null) {
            // Maps the low-level supplicant state to a coarse connection state for the check
            // below.
            NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());

            if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                // A value of zero means DHCP gave no server, so that slot is skipped.
                int ipAddressInt = wifiManager.getDhcpInfo().dns1;
                byte[] ipAddressBytes;
                if (ipAddressInt != 0) {
                    ipAddressBytes = toIPByteArray(ipAddressInt);
                    // A failure is logged and not thrown, so dns2 is still tried.
                    try {
                        list.add(InetAddress.getByAddress(ipAddressBytes));
                    } catch (Throwable throwable) {
                        LOGGER.error(throwable);
                    }
                }
                ipAddressInt = wifiManager.getDhcpInfo().dns2;
                if (ipAddressInt != 0) {
                    ipAddressBytes = toIPByteArray(ipAddressInt);
                    try {
                        list.add(InetAddress.getByAddress(ipAddressBytes));
                    } catch (Throwable throwable) {
                        LOGGER.error(throwable);
                    }
                }
            }
        }
        // Holds zero, one or two addresses, in dns1, dns2 order.
        return list;
    }
}
