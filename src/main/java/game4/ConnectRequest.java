package game4;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public final class ConnectRequest {
    private SocketConnection socket;

    /**
     * If opening fails the error is only printed and socket stays null; close then does nothing,
     * and the stream calls throw, which the connecting task reports as a failed connection.
     */
    public ConnectRequest(final String host, final int port) {
        try {
            this.socket = (SocketConnection)Connector.open("socket://" + host + ":" + port);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void close4() {
        try {
            if (this.socket != null) {
                ((Connection)this.socket).close();
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the stream cannot be opened; callers must check before writing.
     */
    public final DataOutputStream openOutputStream() {
        try {
            return ((OutputConnection)this.socket).openDataOutputStream();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the stream cannot be opened; callers must check before reading.
     */
    public final DataInputStream openInputStream() {
        try {
            return ((InputConnection)this.socket).openDataInputStream();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
