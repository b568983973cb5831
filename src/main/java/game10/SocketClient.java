package game10;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public final class SocketClient {
    private SocketConnection connection;

    /**
     * If opening the socket fails, the error is only printed and connection stays null; close
     * then does nothing, and the stream calls throw, which the connecting task reports as a failed
     * connection.
     */
    public SocketClient(String host, int port) {
        try {
            connection = (SocketConnection) Connector.open
                ("socket://" + host + ":" + port);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void close() {
        try {
            if (connection != null) connection.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final DataOutputStream openOutput() {
        try {
            // Returns null on failure, so callers must check the result before writing.
            return ((OutputConnection)connection) . openDataOutputStream();
         } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final DataInputStream openInput() {
        try {
            return ((InputConnection)connection).openDataInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
