/*
 * Opens the client's connection in the background: it builds a SocketLink to the host and port,
 * stores the link and its output, reads its input, starts the writer and PacketReader threads,
 * records the connect time and sends a one-byte opening packet. On any exception it waits half a
 * second and, unless Bus.closing was set meanwhile, disconnects and notifies the failure listener.
 */
package game6;

public final class ConnectTask implements Runnable {
	private final String host;
	private final int port;
	final Bus client;

	ConnectTask(Bus client, String host, int port) {
		this.client = client;
		this.host = host;
		this.port = port;
	}

	@Override
	public final void run() {
		// Cleared for each attempt; the catch block returns silently only when this static flag is
		// set again during the attempt.
		Bus.closing = false;
		new Thread(new ExitWatchdog(this)).start();
		this.client.busy = true;
		Thread.currentThread().setPriority(1);
		this.client.running = true;
		try {
			String host = this.host;
			int port = this.port;
			String host0 = host;
			ConnectTask client0 = this;
			Bus.setAddress(this.client, new SocketLink(host0, port));
			Bus.setSocket(this.client, Bus.socketOf(this.client).openOutput());
			this.client.input = Bus.socketOf(this.client).openInput();
			new Thread(Bus.writerOf(this.client)).start();
			this.client.reader = new Thread(new PacketReader(this.client));
			this.client.reader.start();
			this.client.lastConnect = System.currentTimeMillis();
			Bus.send(client0.client, new PacketBuffer((byte) -27));
			// busy stays true when any step above throws.
			this.client.busy = false;
		} catch (Exception ex) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException ignored) {
			}
			if (Bus.closing) {
				return;
			}

			if (Bus.failureListener != null) {
				this.client.disconnect();
				Bus.failureListener.onFailure();
			}

			return;
		}
	}
}
