package game4;

// ═══════════════════════════════════════════════════════════════════════════════
// ConnectTask - Asynchronous connection to server
// Runs in background thread
// ═══════════════════════════════════════════════════════════════════════════════
public final class ConnectTask implements Runnable {

	  final Connection owner;
	  private final String address;
	  private final int port;

	// Constructor with server address and port
	ConnectTask(final Connection connection, final String serverAddress, final int serverPort) {
	    this.owner = connection;
	    this.address = serverAddress;
	    this.port = serverPort;
	}
	// Connection worker - establishes connection to game server
	@Override
	public final void run() {
		Connection.closing = false; // Reset closing flag
		new Thread(new Task3(this)).start();
		// Mark as connecting
		this.owner.connecting = true;
		Thread.currentThread().setPriority(1);
		// Mark as running
		this.owner.running = true;
		try {
        Connection.setRequest(this.owner, new ConnectRequest(this.address, this.port)); // Open network connection to server
        Connection.setOutput(this.owner, Connection.getRequest(this.owner).openOutputStream()); // Get output stream (for sending data)
        this.owner.input = Connection.getRequest(this.owner).openInputStream(); // Get input stream (for receiving data)
			// Start writer thread and reader thread
			new Thread(Connection.createWriter(this.owner)).start();
			this.owner.reader = new Thread(new PacketReader(this.owner));
			this.owner.reader.start();
			this.owner.lastTime = System.currentTimeMillis();
			// Send initial handshake packet
      Connection.send(this.owner, new PacketBuffer((byte) -27));
			this.owner.connecting = false;
		} catch (Exception ex) {
			// Connection failed
			try {
				Thread.sleep(500L);
			} catch (InterruptedException ex2) {
			}
			if (Connection.closing) {
				return;
			}
			if (Connection.handler != null) {
				this.owner.close();
				Connection.handler.onError();
			}
		}
	}
}
