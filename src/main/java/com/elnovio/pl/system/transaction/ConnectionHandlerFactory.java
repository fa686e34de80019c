package com.elnovio.pl.system.transaction;

import com.elnovio.commons.profiler.ProfilingManager;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.MessageLocalizer;
import com.elnovio.pl.system.server.InitTab;

import gw.api.system.PLConfigParameters;
import gw.pl.util.ScopedThreadLocal;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConnectionHandlerFactory
{
  public final static String NO_CONNECTION_HAS_BEEN_RESERVED = "No connection has been reserved";

  /**
   * One handler per thread, shared by nested reservations through its reference count.
   */
  private static final ScopedThreadLocal<ConnectionHandler> _connectionHandlerForThread = new ScopedThreadLocal<>(ScopedThreadLocal.STATIC_SCOPE);

  /**
   * Returns the current reserved connectionHandler for this thread.
   *
   * @return the current reserved connectionHandler for this thread.
   *
   * @throws IllegalStateException if there is no connection currently reserved for this thread.
   *
   */
  public static ConnectionHandler getActiveConnection()
  {
    ConnectionHandler connectionHandler = getConnectionHandler();
    if (connectionHandler == null)
    {
      throw new IllegalStateException(NO_CONNECTION_HAS_BEEN_RESERVED);
    }
    return connectionHandler;
  }

  static void reserve(@NotNull Session session)
  {
    // The read-only choice comes from the session bundle's commit options.
    reserve(session.getBundle().getCommitOptions().useReadOnlyConnection(), session);
  }
  /**
   * Reserves, for the current thread, the default connection from the default connection pool. This must always be called before obtaining a connection handler
   * or executing runnables. Increments the reference count with each reservation.
   */
  public static void reserve()
  {
    reserve(false, null);
  }

  /**
   * Reserves, for the current thread, a read-only connection from the default connection pool. This must always be called before obtaining a connection handler
   * or executing runnables. Increments the reference count with each reservation.
   */
  public static void reserveForReadOnly()
  {
    reserve(true, null);
  }

  /**
   * Reserves, for the current thread, a connection from the active connection pool. This must always be called before obtaining a connection handler
   * or executing runnables. Increments the reference count with each reservation.
   */
  private static void reserve(boolean readOnly, @Nullable Session session)
  {
    ConnectionHandler connectionHandler = getConnectionHandler();
    // Only the outermost reservation creates the handler. Nested calls reuse it, so their readOnly
    // flag and session are ignored until the count returns to zero.
    if (connectionHandler == null)
    {
      connectionHandler = new ConnectionHandler(readOnly, getActiveConnectionPool(), DatabaseDependencies.getDatabase().getDBSupport(), DatabaseDependencies.getTableMetadataFactory(),
              PLDependencies.getCommonDependencies().getCurrentUserID(), PLDependencies.getCommonDependencies().getTimestamp(),
              PLDependencies.getSystemClock(), session, PLConfigParameters.ShowAllSqlValuesInLogs.getValue(), PLConfigParameters.ShowAllSqlValuesInProfiler.getValue(),
              PLConfigParameters.ShowAllSqlSelectValuesInProfiler.getValue(),
              new SqlValuesFormatter((Set) PLConfigParameters.AdditionalSqlValueDataTypesToAlwaysShow.getValue()), ProfilingManager.newInstance(), new MessageLocalizer(), InitTab.isRunningTests());

      _connectionHandlerForThread.set(connectionHandler);
    }
    // Every reserve must be matched by exactly one release, or the connection is never closed.
    connectionHandler.incrementReferenceCount();
  }

  /**
   * Release the connection reserved for this thread. It decreases the reference count, and if there are no more references to the connection, it closes it and
   * returns it to the connection pool.
   *
   * @return true if this release is for the last reference and the connection was actually closed
   *
   * @throws IllegalStateException if there is no connection currently reserved for this thread.
   */
  public static boolean release()
  {
    boolean releasedLastReference = false;

    // Throws IllegalStateException when nothing is reserved, before the count is touched.
    ConnectionHandler connectionHandler = getActiveConnection();

    try
    {
      // Guards against more releases than reservations.
      if (connectionHandler.getReferenceCount() == 0)
      {
        throw new IllegalStateException("Connection reference count is already zero");
      }

      // decrement the count
      connectionHandler.decrementReferenceCount();

      if (connectionHandler.getReferenceCount() == 0)
      {
        releasedLastReference = true;
      }
    }
    finally
    {
      // The handler is cleared and closed only when this call took the count to zero. If the
      // decrement throws, the handler stays in place.
      if (releasedLastReference)
      {
        // Reset value to start with a new connection
        // Must do this before closing the connection, in case closing indirectly reserves a connection.
        _connectionHandlerForThread.set(null);

        // Close the connection
        connectionHandler.closeConnection();
      }
    }
    return releasedLastReference;
  }

  /**
   * Returns the current reserved connectionHandler for this thread.  Return null if no connection has yet been reserved
   *
   * @return the ConnectionHandler if a connection has been reserved for this thread, or null otherwise
   *
   */
  static ConnectionHandler getConnectionHandler()
  {
    return _connectionHandlerForThread.get();
  }

  /**
   * The active pool is always the database's default pool.
   */
  private static ConnectionPool getActiveConnectionPool()
  {
    return getDefaultConnectionPool();
  }

  private static ConnectionPool getDefaultConnectionPool()
  {
    return DatabaseDependencies.getDatabase().getConnectionPool();
  }
}
