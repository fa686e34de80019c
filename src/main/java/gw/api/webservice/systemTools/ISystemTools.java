package gw.api.webservice.systemTools;

import gw.api.database.AWRReportUserSettings;
import gw.api.database.DatabaseSnapshotInfo;
import gw.api.system.cluster.ClusterState;
import gw.api.system.cluster.ComponentType;
import gw.api.system.server.ShutdownOptions;
import gw.api.tools.FilenameDigestPair;
import gw.api.tools.ProcessID;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.ServerStateException;

import java.util.Map;

import org.slf4j.Marker;

import typekey.WorkItemSetState;

public interface ISystemTools {
  
  /**
   * Returns version information of the current application.
   */
  public ServerVersion getVersion() throws SOAPException;


  /**
   *
   * Starts an asynchronous "DBCC" job for the supplied table names and database consistency check options
   * @param tables the table names
   * @param options the database consistency check options
   * @return a ProcessID which can be used to poll the status of the job
   *
   * @throws ServerStateException if the server is not in a state which will accept DBCC jobs requests
   */
  public ProcessID submitDBCCBatchJob(String[] tables, String[] options) throws ServerStateException;


  /**
   *
   * Returns the state of the last DBCC job.
   *
   * @return the state of the last DBCC job (null if no DBCC job has been submitted on this server.)
   *
   * @throws ServerStateException if the server is not in a state which will accept DBCC jobs requests
   */
  public WorkItemSetState getDBCCState() throws ServerStateException;

  /**
   *
   * Starts an asynchronous "Update Statistics" job for the supplied table names and fullscan option
   * @param tableName the table name, or null to specify all tables.
   * @param fullscan If true, then the query optimizer fully scans the table, otherwise the default statistics policy is used.
   *
   * @throws ServerStateException if the server is not in a state which will accept Update Statistics job requests,
   *                              or if a Update Statistics job is already running.
   */
  public void submitUpdateStats(String tableName, boolean fullscan) throws ServerStateException;

  /**
   *
   * Cancels any running Update Statistics job
   *
   * @throws ServerStateException if the server is not in a state which will perform cancellation.
   */
  public void cancelUpdateStats() throws ServerStateException;

  /**
   *
   * Returns the state of the last Update Statistics job.
   *
   * @return the state of the last Update Statistics job.
   *
   * @throws ServerStateException if the server is not in a state which will accept Update Statistics job requests
   */
  public WorkItemSetState getUpdateStatsState() throws ServerStateException;

  QueryStoreRuntimeStatsIntervalDTO[] getRecentQueryStoreRuntimeStatsIntervalInfo(int count)
          throws ServerStateException;

  /**
   *
   * Starts an asynchronous "SQLServER Performance Report" job, optionally including detailed information
   * @param includeDetails
   * @return a ProcessID which can be used to poll the status of the job
   *
   * @throws ServerStateException if the server is not in a state which will accept diagnostic report requests
   */
  public ProcessID submitSqlServerPerfReportBatchJob(boolean includeDetails) throws ServerStateException;

  public ProcessID submitSqlServerPerfReportBatchJob(boolean includeDetails,
                                                     long queryStoreStartIntervalID,
                                                     long queryStoreEndIntervalID)
    throws ServerStateException;

  /**
   *
   * Returns a list of recent snapshots
   *
   * @param count the maximum number of snapshot records to return
   * @return return an array of DatabaseSnapshotInfo in descending start-time order ("most recent first")
   *
   * @throws ServerStateException if the server is not in a state which will accept requests
   */
  public DatabaseSnapshotInfo[] getRecentAWRSnapshotInfo(int count) throws ServerStateException;


  /**
   * Submit a report request for an AWR Report
   * @param settings the user settings
   * @return a ProcessID which can be used to poll the status of the job
   * @throws ServerStateException if the server is not in a state which will accept diagnostic report requests
   */
  public ProcessID submitAwrReportBatchJob(AWRReportUserSettings settings)
      throws ServerStateException;

  /**
   *
   * Returns a list of recent analysis reports
   *
   * @param count the maximum number of report names to return
   * @return return an array of filenames in descending timestamp order ("most recent first")
   *
   * @throws ServerStateException if the server is not in a state which will accept requests
   */
  public String[] getPerfDownloadsInfo(int count) throws ServerStateException;


  /**
   *
   * Retrieve bytes for the specified report file
   *
   * @param filename the name of the report file
   * @return the content of the report file
   *
   * @throws ServerStateException if the server is not in a state which will accept requests
   */
  public byte[] getPerfReport(String filename) throws ServerStateException;


  /**
   *
   * Returns an array of UpdateTableStatisticsData
   *
   * @return return an array of UpdateTableStatisticsData, or an empty array if no data.
   */
  public UpdateTableStatisticsData[] getUpdateTableStatisticsData();

   /**
   *
   * Returns an array of UpdateTableStatisticsData from last incremental update
   *
   * @return return an array of UpdateTableStatisticsData, or an empty array if no data.
   */
  public UpdateTableStatisticsData[] getIncrementalUpdateTableStatisticsData();
  
  /**
   *
   * Collect statistics for database schema
   *
   * @return Return a byte array representation of a workbook holding statistical data 
   *         about a database-related objects (schemas, users, tablespaces, tables/indexes, etc.)
   */
  public byte[] reportDatabaseCatalogStatistics() throws ServerStateException;

  /**
   * Collect statistics for a selected part of the database catalog
   */
  public byte[] reportPartialDatabaseCatalogStatistics(String[] schemaNames, String[] tableNames, String[] indexNames)
      throws ServerStateException;

  /**
   * Determines whether the database schema is valid.
   * @return a String array with details for problems with the database schema
   */
  public String[] verifyDatabaseSchema() throws SOAPException;
  
  /**
   * Sets the current run level of the application server.
   */
  public void setRunlevel(SystemRunlevel runlevel) throws SOAPException;

  /**
   * Returns the current run level of the application server.
   */
  public SystemRunlevel getRunlevel() throws SOAPException;

  /**
   * Returns the highest run level of the application server.
   */
  public SystemRunlevel getHighestRunlevel() throws SOAPException;

  /**
   * Returns an (empty, not null) array of the current sessions
   */
  public SessionData[] getActiveSessionData() throws SOAPException;

  /**
   * Updates the logging level for the specified logging category
   */
  public void updateLoggingLevel(String categoryName, String level) throws SOAPException;

  /**
   * Reloads all logging configuration from files and properties
   */
  public void reloadLoggingConfig() throws SOAPException;

  /**
   * Returns an (empty, not null) array of the logging categories
   */
  public String[] getLoggingCategories() throws SOAPException;

  /**
   * Compare Server configuration against standalone configuration
   */
  public String verifyConfig(String env, String server, FilenameDigestPair[] filePairs);

  /**
   * Compare Server configuration against standalone configuration on a remote machine
   */
  public String verifyConfigUsingRemoteExtCfg(String env, String server, FilenameDigestPair[] filePairs);
  
  /**
   * Call to upgrade the system to full mode, under proper circumstances.
   */
  public void startFullUpgrade(); 

  /**
   * Return server-cluster info
   */
  public ClusterState getClusterState();


  /**
   * Set node state to failed
   */
  public void nodeFailed(String nodeID, boolean forceFailoverScheduling);

  public boolean scheduleShutdown(String initiator, ShutdownOptions shutdownOptions) throws SOAPException;

  public boolean cancelShutdown(String shutdownId) throws SOAPException;

  //Intermediate states
  public void completeFailedFailover(ComponentType targetComponentType, String targetId);
  public void requestComponentTransfer(ComponentType srcComponentType, String srcId, String targetId);

  public boolean getIntentionalLoggingConfiguration();
  public void updateIntentionalLoggingConfiguration(boolean isIntentionalLoggingEnabled);
  public Map<Marker, Boolean> getIntentionalLoggingElementsConfiguration();
  public void updateIntentionalLoggingElementsConfiguration(Map<Marker, Boolean> intentionalLoggingElementMap);
}
