/*
 * Tracks one reference-counted ConnectionHandler per thread in a scoped thread-local. reserve and
 * reserveForReadOnly create the handler on first use from the database's connection pool and bump
 * its count. release lowers the count and, at zero, closes the connection and empties the slot.
 * Calls must pair up: nested reserves share one handler, and a release with nothing reserved
 * throws.
 */
package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.util.ScopedThreadLocal;

public class ConnectionHandlerFactory {
  // Holds the connection handler reserved by the current thread.
  private static ScopedThreadLocal _conn =
      new ScopedThreadLocal(ScopedThreadLocal.STATIC_SCOPE);

  private static boolean DEBUG = false;

  public static ConnectionHandler getActiveConnection() {
    ConnectionHandler handler = getConnection();
    if (handler == null) {
      throw new IllegalStateException("No connection has been reserved - make sure your code running in a transaction.");
    }
    return handler;
  }

  public static void reserve() {
    reserve(false);
  }

  public static void reserveForReadOnly() {
    reserve(true);
  }

  /** Requires reserve to have been called prior.  This call will close the connection
   * if the reference count reaches 0.
   * @return true if connection released, false otherwise
   */
  public static boolean release() {
    ConnectionHandler handler = getActiveConnection();

    boolean lastRef = false;
    try {
      if (handler.getRefCount() == 0) {
        throw new IllegalStateException("Connection ref count is out of sync - did you call release() and not reserve()?");
      }

      if (DEBUG) {
        handler.printStackTrace("release");
      }

      handler.decrementRefCount();
      if (handler.getRefCount() == 0) {
        lastRef = true;
      }
    } finally {
      // Only the last release closes and clears. For example, two reserves give a count of 2: the
      // first release leaves 1 and returns false, and the second reaches 0, closes the connection
      // and returns true.
      if (lastRef) {
        handler.closeConnection();
        _conn.set(null);
      }
    }

    return lastRef;
  }

  static ConnectionPool getActiveConnectionPool() {
    return getDefaultConnectionPool();
  }

  static ConnectionHandler getConnection() {
    return (ConnectionHandler) _conn.get();
  }

  /**
   * The readOnly flag matters only when the handler is first created; a later reserve on the same
   * thread reuses the existing handler whatever flag it passes.
   */
  private static void reserve(boolean readOnly) {
    ConnectionHandler handler = getConnection();
    if (handler == null) {
      handler = new ConnectionHandler(readOnly, getActiveConnectionPool());
      _conn.set(handler);
    }

    handler.incrementRefCount();
    if (DEBUG) {
      handler.printStackTrace("reserve");
    }
  }

  private static ConnectionPool getDefaultConnectionPool() {
    return DatabaseDependencies.getDatabase().getConnectionPool();
  }

}
