package game6;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public final class SocketLink {
   private SocketConnection connection;

   public SocketLink(String host, int port) {
      try {
         // On failure the error is only printed and connection stays null; close then does
         // nothing, and opening a stream throws, which the connect task takes as the failure.
         this.connection = (SocketConnection)Connector.open(new StringBuffer("socket://").append(host).append(":").append(port).toString());
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void close() {
      try {
         if (this.connection != null) {
            this.connection.close();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns null when the stream cannot be opened; callers must check.
    */
   public final DataOutputStream openOutput() {
      try {
         return this.connection.openDataOutputStream();
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Returns null when the stream cannot be opened.
    */
   public final DataInputStream openInput() {
      try {
         return this.connection.openDataInputStream();
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }
}
