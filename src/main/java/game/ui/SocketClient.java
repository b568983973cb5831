package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public final class SocketClient
{

	public SocketClient(String host, int port)
	{
		try
		{
			String url = new StringBuffer("socket://").append(host).append(":").append(port).toString();
			connection = (SocketConnection)Connector.open(url);
		}
		catch(IOException ex)
		{
			// On failure the error is only printed and connection stays unset.
			ex.printStackTrace();
		}
	}

	public final void close()
	{
		try
		{
			if(connection != null)
				connection.close();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
	}

	public final DataOutputStream openOutputStream()
	{
		try
		{
			return connection.openDataOutputStream();
		}
		catch(IOException ex)
		{
			// The trace is printed and null returned, so callers must check for null before
			// writing.
			ex.printStackTrace();
			return null;
		}
	}

	public final DataInputStream openInputStream()
	{
		try
		{
			return connection.openDataInputStream();
		}
		catch(IOException ex)
		{
			// The trace is printed and null returned, so callers must check for null before
			// reading.
			ex.printStackTrace();
			return null;
		}
	}

	private SocketConnection connection;
}
