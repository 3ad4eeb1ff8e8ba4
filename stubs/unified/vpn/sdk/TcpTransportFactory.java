/*
 * Stands in for the native VPN tunnel (a device and a native library, not rebuilt here): its
 * transport opens a plain TCP connection to the endpoint that the credentials' config names, signs
 * in with the line "<username> <password>", then sends a few bytes now and then and reads back the
 * endpoint's echo, and reports the bytes that crossed after sign-in as traffic. Named by class
 * spec in the manifest meta-data unified.sdk.config.vpn.hydra.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class TcpTransportFactory implements TransportFactory {

    @NonNull
    @Override
    public VpnTransport create(@NonNull Context context, @NonNull SocketProtector socketProtector, @NonNull VpnRouter vpnRouter) {
        // A real tunnel protects its own sockets through these; this socket carries no tunnel.
        return new TcpTransport();
    }

    static class TcpTransport implements VpnTransport {

        private static final int PING_BYTES = 64;
        private static final long PING_INTERVAL_MS = 200;

        private volatile boolean stopped;
        private volatile Socket socket;
        private volatile String lastConfig;
        private volatile IpName ipName;

        @Override
        public void start(@NonNull VpnServiceCredentials credentials, @NonNull VpnTransportCallback callback) {
            lastConfig = credentials.config;
            Thread thread = new Thread(() -> run(credentials, callback), "TcpTransport");
            thread.setDaemon(true);
            thread.start();
        }

        private void run(VpnServiceCredentials credentials, VpnTransportCallback callback) {
            String host = "";
            int port = 0;
            Socket connection = new Socket();
            try {
                JsonObject config = JsonParser.parseString(credentials.config).getAsJsonObject();
                host = config.get(CredentialsContentProvider.CONFIG_HOST).getAsString();
                port = config.get(CredentialsContentProvider.CONFIG_PORT).getAsInt();
                connection.connect(new InetSocketAddress(host, port), credentials.connectionTimeout);
                // An endpoint that stops echoing counts as a drop.
                connection.setSoTimeout(credentials.connectionTimeout);
                signIn(connection, config.get(CredentialsContentProvider.CONFIG_USERNAME).getAsString(),
                        config.get(CredentialsContentProvider.CONFIG_PASSWORD).getAsString());
            } catch (IOException | RuntimeException e) {
                close(connection);
                callback.onVpnTransportDisconnected(
                        new VpnTransportException("Cannot connect to " + host + ":" + port, e));
                return;
            }
            synchronized (this) {
                if (stopped) {
                    close(connection);
                    return;
                }
                socket = connection;
            }
            ipName = new IpName(connection.getInetAddress().getHostAddress(), host);
            callback.onVpnTransportConnected();

            long rx = 0;
            long tx = 0;
            byte[] out = new byte[PING_BYTES];
            byte[] in = new byte[PING_BYTES];
            try {
                InputStream input = connection.getInputStream();
                OutputStream output = connection.getOutputStream();
                while (!stopped) {
                    output.write(out);
                    output.flush();
                    tx += out.length;
                    int read = 0;
                    while (read < out.length) {
                        int n = input.read(in, read, out.length - read);
                        if (n < 0) {
                            throw new EOFException("Endpoint closed the connection");
                        }
                        read += n;
                        rx += n;
                    }
                    callback.onTrafficUpdate(rx, tx);
                    Thread.sleep(PING_INTERVAL_MS);
                }
            } catch (IOException | InterruptedException e) {
                if (!stopped) {
                    callback.onVpnTransportDisconnected(
                            new VpnTransportException("Connection to " + host + ":" + port + " dropped", e));
                }
            } finally {
                close(connection);
            }
        }

        /**
         * Sends "<username> <password>\n" and expects "OK\n"; the endpoint closes on anything else.
         */
        private static void signIn(Socket connection, String username, String password) throws IOException {
            OutputStream output = connection.getOutputStream();
            output.write((username + " " + password + "\n").getBytes(StandardCharsets.UTF_8));
            output.flush();
            InputStream input = connection.getInputStream();
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = input.read()) != -1 && c != '\n') {
                line.append((char) c);
            }
            if (!"OK".equals(line.toString())) {
                throw new IOException("Endpoint refused the credentials");
            }
        }

        private static void close(@Nullable Socket connection) {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException ignored) {
                // already closed
            }
        }

        @Override
        public synchronized void stop() {
            stopped = true;
            close(socket);
        }

        @Nullable
        @Override
        public String getLastConfig() {
            return lastConfig;
        }

        /**
         * The endpoint while connected; empty before and after.
         */
        @NonNull
        @Override
        public ConnectionStatus getConnectionStatus() {
            IpName current = ipName;
            return current != null && !stopped ? new ConnectionStatus(current) : ConnectionStatus.empty();
        }
    }
}
