package game11;

public final class DelayedExitTask implements Runnable{

	private ServerLink owner;

	DelayedExitTask(ServerLink server) {
		this.owner = server;
	}

	@Override
	public void run() {
		try {
			// Waits 20 seconds before acting; an interrupt ends the wait early and the close still
			// runs.
			Thread.sleep(20000);
		} catch (InterruptedException ex) {
		}
		// Does nothing if the connection was already closed during the wait.
		if (owner.connection.open) {
			try {
				Connection.close(owner.connection).close();
			} catch (Exception ex) {
			}
			Connection.closed = true;
			owner.connection.open = false;
			owner.connection.connected = false;
			Connection.reader.stop();
		}
	}
	
}
