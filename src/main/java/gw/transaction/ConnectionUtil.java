package gw.transaction;

import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

/**
 * Database connection management utility class
 */
public class ConnectionUtil
{
  /**
   * All database access made during the provided Runnable will be executed with a reserved database connection,
   * which is released once the Runnable finishes.
   *
   * This method should be used with care; a transaction must commit or rollback promptly or they may be difficulties
   * for other code using the database.
   *
   * @param runnable a code block whose bundles/transactions share the reserved connection
   */
  public static void executeTransactionsWithReservedConnection( final Runnable runnable ) {
    // Reserve happens before the try, so release runs only after a successful reserve. It runs
    // even when the runnable throws, so a failing block does not keep the connection.
    ConnectionHandlerFactory.reserve();
    try {
      runnable.run();
    }
    finally {
      ConnectionHandlerFactory.release();
    }
  }
}
