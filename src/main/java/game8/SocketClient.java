package game8;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public final class SocketClient {
	private SocketConnection connection;

	public SocketClient(String host, int port) {
		try {
			// On failure the connection stays null and only a stack trace is printed.
			connection = (SocketConnection) Connector.open("socket://" + host + ":" + port);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/** A connection that never opened (refused, no server) has nothing to close. */
	public final void close() {
		try {
			if (connection != null) {
				((Connection) connection).close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null if the stream cannot be opened, so callers must check.
	 */
	public final DataOutputStream openOutput() {
		try {
			return ((OutputConnection) connection).openDataOutputStream();
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null if the stream cannot be opened, so callers must check.
	 */
	public final DataInputStream openInput() {
		try {
			return ((InputConnection) connection).openDataInputStream();
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
