/*
 * Runs a full search-index batch load outside production mode, pausing one message destination
 * while the load runs. performSolrFullImport checks the server mode and the FreeTextSearchEnabled
 * parameter, records the calling thread so terminate can stop it, and runs a SolrBatchLoadExecutor
 * on that same thread. The executor builds a data source from the database connection pool,
 * suspends the destination in both directions, runs the loader and resumes the destination in a
 * finally block. Failures are gathered into a list rather than thrown at once, and the caller
 * joins them into one exception. The locked steps share the class lock that terminate also takes.
 */
package gw.solr;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.solr.batchload.DataSource;
import com.elnovio.solr.batchload.SolrBatchLoader;
import com.elnovio.solr.batchload.Utils;
import com.elnovio.solr.util.SolrLogger;

import gw.api.messaging.MessageProcessingDirection;
import gw.api.system.PLConfigParameters;

import java.util.LinkedList;
import java.util.List;

public class GWSolrBatchLoader {
  /**
   * Thread currently running an import, or null when none is.
   */
  private static Thread runThread;

  private static class SolrBatchLoadExecutor {
    /**
     * Collects failures from each step so that, for example, a load error and a later resume error
     * are both reported.
     */
    private List<Throwable> throwableList = new LinkedList<Throwable>();
    private final String batchloadConfigFileName;
    private final int messageDestID;

    private SolrBatchLoadExecutor(String batchloadConfigFileName, int messageDestID) {
      this.batchloadConfigFileName = batchloadConfigFileName;
      this.messageDestID = messageDestID;
    }

    private String getMessageDestName() {
      for (DestinationConfig destinationConfig : PLDependencies.getMessagingConfiguration().getDestinations()) {
        if (destinationConfig.getDestID() == messageDestID) {
          return destinationConfig.getName();
        }
      }

      // Falls back to the numeric ID as text when no configured destination has that ID, giving
      // "7" for ID 7.
      return new Integer(messageDestID).toString();
    }

    public void run() throws Throwable {
      DataSource dataSource;
      // If the data source cannot be built, run returns before suspending, so the destination is
      // never touched.
      synchronized (GWSolrBatchLoader.class) {
        try {
          dataSource = buildDataSource();
        } catch (Exception e) {
          throwableList.add(new Exception("Could not build data source: " + Utils.getThrowableMessage(e)));
          return;
        }
      }

      // The outer try makes sure resume is attempted once suspension has been reached, even if
      // suspension itself failed or the load threw.
      try {
        synchronized (GWSolrBatchLoader.class) {
          try {
            PLDependencies.getMessagingHelper().suspendDestination(messageDestID, MessageProcessingDirection.both);
          } catch (Exception e) {
            throwableList.add(new Exception("Could not suspend message destination: \"" + getMessageDestName() + "\" " + Utils.getThrowableMessage(e)));
            return;
          }
        }

        try {
          SolrBatchLoader solrBatchLoader = new SolrBatchLoader(batchloadConfigFileName, dataSource, PLDependencies.getSolrServerMgr());
          solrBatchLoader.doBatchLoad();

        } catch (Exception e) {
          // Load failures are recorded rather than rethrown, so the resume still runs and its own
          // error can be added after this one.
          throwableList.add(new Exception("SolrBatchLoader did not complete successfully " + Utils.getThrowableMessage(e)));
        }
      } finally {
        synchronized (GWSolrBatchLoader.class) {
          try {
            PLDependencies.getMessagingHelper().resumeDestination(messageDestID, MessageProcessingDirection.both);
          } catch (Exception e) {
            throwableList.add(new Exception("Could not restart message destination: \"" + getMessageDestName() + "\" " + Utils.getThrowableMessage(e)));
          }
        }
      }
    }

    private List<Throwable> getThrowableList() {
      return throwableList;
    }
  }

  public static void performSolrFullImport(String batchloadConfigFileName, int messageDestID) throws Exception {

    //If running in production mode or if FreeTextSearchEnabled is false, throw exception
    if (PLDependencies.getServerMode().isProduction()) {
      throw new Exception("SolrDataImport may not be run if server is in production mode");
    }

    if (!PLConfigParameters.FreeTextSearchEnabled.getValue()) {
      throw new Exception("SolrDataImport may not be run if FreeTextSearchEnabled config parameter is set to false");
    }

    try
    {
      // Stored so that terminate, called from another thread, can stop this one.
      runThread = Thread.currentThread();
      SolrBatchLoadExecutor  solrExecutor = null;

      //Run the SolrBatchLoader
      try {
        solrExecutor = new SolrBatchLoadExecutor(batchloadConfigFileName, messageDestID);
        solrExecutor.run();

      } catch (Throwable t) {
        if (solrExecutor != null) {
          solrExecutor.getThrowableList().add(t);
        }
      }

      if (solrExecutor != null) {

        //Check if any errors found
        List<Throwable> throwableList = solrExecutor.getThrowableList();
        if (throwableList.size() != 0) {
          // Messages are appended with no separator, in the order the failures were recorded.
          StringBuilder sb = new StringBuilder();
          sb.append("SolrDataImport did not terminate cleanly: ");
          for (Throwable throwable : throwableList) {
            sb.append(Utils.getThrowableMessage(throwable));
          }
          throw new Exception(sb.toString());
        }
      }
    } finally {
      // Cleared in finally so that a later terminate does not stop this thread after the import
      // has returned.
      synchronized (GWSolrBatchLoader.class) {
        runThread = null;
      }
    }
  }

  /**
   * Being synchronized and static, it takes the same class lock as the executor's locked steps, so
   * a stop is not issued while the import thread holds that lock; with no import running it does
   * nothing.
   */
  public synchronized static void terminate() {
    if (runThread != null) {
      SolrLogger.info("Terminating SolrBatchLoader batch process.");
      runThread.stop();
    }
  }

  public static DataSource buildDataSource() throws Exception {
    // The pool is handed to the data source, which borrows connections from it on each
    // getConnection call.
    ConnectionPool connectionPool = DatabaseDependencies.getDatabase().getConnectionPool();
    return new PLBatchLoadDataSource("Database connection from Elnovio Application", connectionPool);
  }
}
