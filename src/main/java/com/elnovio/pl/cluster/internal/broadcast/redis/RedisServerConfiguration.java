/*
 * Holds one Redis server's host, port, password and index, and derives a "host:port" display name
 * that is also used by toString.
 */
package com.elnovio.pl.cluster.internal.broadcast.redis;

public class RedisServerConfiguration {

  private final int _index;
  private final String _server;
  private final int _port;
  private final String _password;

  public RedisServerConfiguration(String server, int port, String password, int index) {
    _server = server;
    _port = port;
    _password = password;
    _index = index;
  }

  public String getServer() {
    return _server;
  }

  public int getPort() {
    return _port;
  }

  public String getPassword() {
    return _password;
  }

  /**
   * For example, server "cache" on port 6379 gives "cache:6379"; this is the name the per-server
   * statistics report.
   */
  public String serverName() {
    return _server + ":" + _port;
  }

  public int getIndex() {
    return _index;
  }

  @Override
  public String toString() {
    return serverName();
  }
}
