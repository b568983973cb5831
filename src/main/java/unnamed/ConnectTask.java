/*
 * Runs one connection attempt on its own thread. It clears the shared abort flag, starts a
 * ShutdownTask, and marks the connection as connecting and running. Then it opens a NetSocket,
 * attaches the socket's streams, starts the writer and PacketReader threads, stamps lastPing and
 * sends a one-byte opening packet. Any exception leads to the failure path in the catch block.
 */
package unnamed;

// Opens the server socket in the background and starts the reader and writer threads
public final class ConnectTask implements Runnable {
	final Connection connection;
	private final String host;
	private final int port;

	ConnectTask(final Connection connection, final String host, final int port) {
		this.connection = connection;
		this.host = host;
		this.port = port;
	}

	@Override
	public final void run() {
		Connection.aborted = false;
		new Thread(new ShutdownTask(this)).start();
		this.connection.connecting = true;
		Thread.currentThread().setPriority(1);
		this.connection.running = true;
		try {
			Connection.connectTo(this.connection, new NetSocket(this.host, this.port));
			Connection.setInput(this.connection, Connection.socketOf(this.connection).openInputStream());
			this.connection.output = Connection.socketOf(this.connection).openOutputStream();
			new Thread(Connection.writerTask(this.connection)).start();
			this.connection.readerThread = new Thread(new PacketReader(this.connection));
			this.connection.readerThread.start();
			this.connection.lastPing = System.currentTimeMillis();
			Connection.send(this.connection, new PacketBuffer((byte) -27));
			this.connection.connecting = false;
		} catch (Exception ex) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException ex2) {
			}
			// An abort flagged during the attempt or the 500 ms pause drops the failure silently,
			// so nothing is closed or reported.
			if (Connection.aborted) {
				return;
			}
			if (Connection.errorListener != null) {
				this.connection.close();
				Connection.errorListener.fail();
			}
		}
	}
}
