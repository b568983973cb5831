/*
 * Opens a socket connection to host:port through the Java ME Connector at construction and hands
 * out data streams over it. Failures are printed, not thrown: the stream getters return null when
 * opening a stream fails, and close skips a connection that never opened.
 */
package game7;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public final class ServerAddress
{
  /**
   * Stays null if opening fails; close then does nothing, and the stream methods throw on use.
   */
  private SocketConnection socket;

  public ServerAddress(String host, int port)
  {
    try
    {
      this.socket = ((SocketConnection)Connector.open("socket://" + host + ":" + port));
    }
    catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }
  public final void close7() {
    try {
      if (this.socket != null) {
        this.socket.close();
      }
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }
  /**
   * Callers must handle a null result, which comes back when the stream cannot be opened.
   */
  public final DataOutputStream openDataOutput() {
    try {
      return this.socket.openDataOutputStream();
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }return null;
  }

  /**
   * Like openDataOutput, returns null if opening the stream fails.
   */
  public final DataInputStream openDataInput()
  {
    try {
      return this.socket.openDataInputStream();
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }return null;
  }
}
