package de.briretor.dynamicmotd;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Tells whether a server answers on a TCP port.
 */
public class SocketUtils {

    private final String host;
    private final int port;

    public SocketUtils(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * True when a connection opens within half a second.
     */
    public boolean isOnline() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
