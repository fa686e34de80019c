/*
 * Runs a full Solr import from the application database while one messaging destination is held
 * suspended. performSolrFullImport first refuses to run in production mode or when
 * FreeTextSearchEnabled is false, then hands off to SolrBatchLoadExecutor. The executor builds a
 * data source over the database connection pool, suspends the destination in both directions, runs
 * the batch load, and resumes the destination afterwards unless the loader reports that automatic
 * Solr Data Import is disabled.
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

public class GWSolrBatchLoader {

  private static class SolrBatchLoadExecutor {
    private final String batchloadConfigFileName;
    private final int messageDestID;

    private SolrBatchLoadExecutor(String batchloadConfigFileName,
                                  int messageDestID) {
      this.batchloadConfigFileName = batchloadConfigFileName;
      this.messageDestID = messageDestID;
    }

    /**
     * Turns the numeric destination ID into its configured name for messages; when no configured
     * destination matches, the ID itself is returned as text, so ID 42 with no match yields "42".
     */
    private String getMessageDestName() {
      for (DestinationConfig destinationConfig : PLDependencies.getMessagingConfiguration().getDestinations()) {
        if (destinationConfig.getDestID() == this.messageDestID) {
          return destinationConfig.getName();
        }
      }
      return Integer.toString(this.messageDestID);
    }

    /**
     * The data source is built before the destination is suspended, so a failure there leaves
     * messaging untouched; likewise a failed suspend throws before any load is attempted.
     */
    public void run() throws Exception {
      DataSource dataSource;
      try {
        dataSource = buildDataSource();
      } catch (Exception e) {
        throw new Exception("Could not build data source: " + Utils.getThrowableMessage(e), e);
      }
      // Failures are recorded instead of thrown so the finally block still gets to resume the
      // destination before anything propagates.
      Exception doBatchLoadException = null;
      Exception resumeDestinationException = null;
      SolrBatchLoader solrBatchLoader = null;
      try {
        PLDependencies.getMessagingHelper().suspendDestination(this.messageDestID, MessageProcessingDirection.both);
      } catch (Exception e) {
        throw new Exception("Could not suspend message destination: \"" + getMessageDestName() + "\" " + Utils.getThrowableMessage(e), e);
      }
      try {
        try {
          solrBatchLoader = new SolrBatchLoader(this.batchloadConfigFileName, dataSource, PLDependencies.getSolrServerMgr());
          solrBatchLoader.doBatchLoad();
        } catch (Exception e) {
          doBatchLoadException = new Exception("SolrBatchLoader did not complete successfully " + Utils.getThrowableMessage(e), e);
        }
      } finally {
        try {
          // solrBatchLoader stays null when its constructor throws, and in that case the
          // destination is resumed.
          if (solrBatchLoader != null && solrBatchLoader.getDisableSolrDataImport()) {
            SolrLogger
                .info(
                    "Message destination \"{}\" has been left in suspended state because automatic Solr Data Import is disabled. This destination must be resumed manually after Solr Data Import action has been completed through the Solr Admin interface.",
                    new Object[] { getMessageDestName() });
          } else {
            PLDependencies.getMessagingHelper().resumeDestination(this.messageDestID, MessageProcessingDirection.both);
          }
        } catch (Exception e) {
          resumeDestinationException = new Exception("Could not restart message destination: \"" + getMessageDestName() + "\" " + Utils.getThrowableMessage(e), e);
        }
      }
      // A batch-load failure takes precedence and carries any resume failure as a suppressed
      // exception; a resume failure is thrown alone only when the load itself succeeded.
      if (doBatchLoadException != null) {
        if (resumeDestinationException != null) {
          doBatchLoadException.addSuppressed(resumeDestinationException);
        }
        throw doBatchLoadException;
      } else if (resumeDestinationException != null) {
        throw resumeDestinationException;
      }
    }

  }

  /**
   * Both guards run before any work starts, and every later failure is rethrown wrapped with a
   * single "did not terminate cleanly" prefix.
   */
  public static void performSolrFullImport(final String batchloadConfigFileName, int messageDestID) throws Exception {
    if (PLDependencies.getServerMode().isProduction()) {
      throw new Exception("SolrDataImport may not be run if server is in production mode");
    }
    if (!PLConfigParameters.FreeTextSearchEnabled.getValue().booleanValue()) {
      throw new Exception("SolrDataImport may not be run if FreeTextSearchEnabled config parameter is set to false");
    }
    try {
      SolrBatchLoadExecutor solrExecutor = new SolrBatchLoadExecutor(batchloadConfigFileName, messageDestID);
      solrExecutor.run();
    } catch (Exception e) {
      throw new Exception("SolrDataImport did not terminate cleanly: " + Utils.getThrowableMessage(e), e);
    }
  }

  /**
   * Each call creates a new data source over the database's shared connection pool.
   */
  public static DataSource buildDataSource() throws Exception {
    ConnectionPool connectionPool = DatabaseDependencies.getDatabase().getConnectionPool();
    DataSource dataSource = new PLBatchLoadDataSource("Database connection from Elnovio Application", connectionPool);
    return dataSource;
  }
}
