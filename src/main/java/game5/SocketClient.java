package game5;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

/**
 * Socket 客户端封装
 */
public final class SocketClient {
    private SocketConnection connection;

    /**
     * If opening fails, the stack trace is printed and connection stays null. close then does
     * nothing, and the stream calls throw, which the connecting task reports as a failed
     * connection.
     */
    public SocketClient(String host, int port) {
        try {
            this.connection = (SocketConnection)Connector.open("socket://" + host + ":" + port);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void close() {
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On an I/O failure this returns null rather than throwing, so callers must check the result.
     * openInput behaves the same way.
     */
    public final DataOutputStream openOutput() {
        try {
            return this.connection.openDataOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final DataInputStream openInput() {
        try {
            return this.connection.openDataInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
