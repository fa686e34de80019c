package com.elnovio.commons.util.datagram;

/**
 * The thread that reads the datagrams of a DatagramServer; it runs the given loop under the given
 * name.
 */
class DatagramClientServerThread extends Thread
{
  DatagramClientServerThread( String name, Runnable runnable )
  {
    super( runnable, name );
  }
}
