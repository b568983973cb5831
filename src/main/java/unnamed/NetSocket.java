package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public final class NetSocket
{
    private SocketConnection socket;

    /**
     * On failure the exception is only printed and socket stays null; close then does nothing, and
     * the stream methods throw, which the connecting task reports as a failed connection.
     */
    public NetSocket(String addr, int port)
    {
	try
	{
	    StringBuffer url = new StringBuffer("socket://");
	    url.append(addr).append(":").append(port);
	    this.socket = ((SocketConnection)Connector.open(url.toString()));
	}
	catch (IOException ex)
	{
	    ex.printStackTrace();
	}
    }

    public final void close()
    {
	try
	{
	    if (this.socket != null) ((Connection)this.socket).close();
	}
	catch (IOException ex)
	{
	    ex.printStackTrace();
	}
    }

    /**
     * Returns null if the stream cannot be opened; callers must check before writing.
     */
    public final DataOutputStream openOutputStream()
    {
	try
	{
	    return ((OutputConnection)this.socket).openDataOutputStream();
	}
	catch (IOException ex)
	{
	    ex.printStackTrace();
	}
	return null;
    }

    /**
     * Returns null if the stream cannot be opened; callers must check before reading.
     */
    public final DataInputStream openInputStream()
    {
	try
	{
	    return ((InputConnection)this.socket).openDataInputStream();
	}
	catch (IOException ex)
	{
	    ex.printStackTrace();
	}
	return null;
    }
}
