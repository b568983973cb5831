package game3;

// Opens the connection on its own thread: starts a helper thread, creates the
// socket and streams, starts the sender and reader threads and sends the first
// packet. On failure it waits briefly and, unless the attempt was aborted,
// disconnects and notifies the listener.
public final class ConnectTask implements Runnable
{

	private final Connection connection;
	private final String host;
	private final int port;

	ConnectTask(Connection connection, String host, int port)
	{
		this.connection = connection;
		this.host = host;
		this.port = port;
	}

	@Override
	public final void run()
	{
		// Clear the aborted flag and start the helper thread for this attempt.
		Connection.aborted = false;
		new Thread(new ResetTask(this)).start();

		this.connection.connecting = true;
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		this.connection.running = true;

		try
		{
			Connection.setRequest(this.connection, new ConnectRequest(this.host, this.port));
			Connection.setSocket(this.connection, Connection.getRequest(this.connection).openOutput());
			this.connection.stream = Connection.getRequest(this.connection).openInput();
			new Thread(Connection.getSender(this.connection)).start();
			this.connection.readerThread = new Thread(new PacketReader(this.connection));
			this.connection.readerThread.start();
			this.connection.connectedAt = System.currentTimeMillis();
			Connection.send(this.connection, new PacketBuffer((byte)-27));
			this.connection.connecting = false;
		}
		catch (Exception exception)
		{
			try
			{
				Thread.sleep(500L);
			}
			catch (InterruptedException ignored)
			{
			}

			// An aborted attempt reports nothing.
			if (Connection.aborted)
			{
				return;
			}

			if (Connection.listener != null)
			{
				this.connection.disconnect();
				Connection.listener.onError();
			}
		}
	}
}
