/*
 * Watchdog for a connect attempt: on its own thread it sleeps twenty seconds, then, if the owner's
 * connection is still connecting, closes its socket, marks it inactive and stops the shared
 * reader.
 */
package game11;

public final class DelayedExitTask implements Runnable{

	private ConnectTask owner;

	DelayedExitTask(ConnectTask server) {
		this.owner = server;
	}

	@Override
	public void run() {
		try {
			// An interrupt ends the wait early, and the check below still runs.
			Thread.sleep(20000);
		} catch (InterruptedException ex) {
		}
		// Does nothing if the connect attempt finished during the wait.
		if (owner.connection.connecting) {
			try {
				Connection.getSocket(owner.connection).close();
			} catch (Exception ex) {
			}
			Connection.closed = true;
			owner.connection.connecting = false;
			owner.connection.active = false;
			Connection.reader.stop();
		}
	}
	
}
