/*
 * Wraps a MIDP socket that is opened to address:port on construction and used for data streams. If
 * opening fails, the stack trace is printed and socket stays null. Stream openers return null on
 * IOException.
 */
package game3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public final class ConnectRequest {

	private SocketConnection socket;

	public ConnectRequest(String address, int port) {
		try {
			socket = (SocketConnection) Connector
					.open("socket://" + address + ":" + port);

		} catch (IOException ex) {
			ex.printStackTrace();

		}
	}

	public final void close2() {
		try {
			if (socket != null) {
				socket.close();
			}
			return;

		} catch (IOException ex) {
			ex.printStackTrace();

		}
		return;
	}

	public final DataOutputStream openOutput() {
		try {
			return socket.openDataOutputStream();

		} catch (IOException ex) {
			ex.printStackTrace();

		}
		return null;
	}

	public final DataInputStream openInput() {
		try {
			return socket.openDataInputStream();

		} catch (IOException ex) {
			ex.printStackTrace();

		}
		return null;
	}
}
