package game11;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public final class SocketClient {
   private SocketConnection connection;

   public SocketClient(String host, int port) {
      try {
         // If opening fails, connection stays null; close then does nothing, and the stream calls
         // throw, which the connecting task reports as a failed connection.
         connection = (SocketConnection)Connector.open("socket://" + host + ":" + port);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final void close() {
      try {
         if (connection != null) {
            ((Connection)connection).close();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final DataOutputStream openOutputStream() {
      try {
         // Returns null when opening fails, so the caller must check the result before writing.
         return ((OutputConnection)connection).openDataOutputStream();
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }

   public final DataInputStream openInputStream() {
      try {
         // Like the output side, this returns null on an I/O failure instead of throwing.
         return ((InputConnection)connection).openDataInputStream();
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }
}
