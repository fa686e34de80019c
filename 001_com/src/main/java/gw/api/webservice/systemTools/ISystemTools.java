/*
 * Declares the remote system-tools operations. These cover the server version, full and partial
 * database consistency checks, a batch consistency job, and catalog statistics returned as raw
 * bytes. They also cover schema verification, runlevel control, active sessions, logging
 * configuration and file checksum recalculation. The partial variants narrow their work with
 * include lists of schema, table and, for statistics, index names.
 */
package gw.api.webservice.systemTools;

import gw.api.tools.ProcessID;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.ServerStateException;

public interface ISystemTools
{
  public ServerVersion getVersion() throws SOAPException, PermissionException;

  /**
   * The logFailuresOnly flag is passed through to the implementation; its effect is decided there.
   */
  public DBConsistencyCheckResult[] checkDatabaseConsistency(boolean logFailuresOnly)
          throws ServerStateException;

  public DBConsistencyCheckResult[] checkPartialDatabaseConsistency(boolean logFailuresOnly,
                                                                    String[] includeSchemaNames,
                                                                    String[] includeTableNames)
          throws ServerStateException;

  /**
   * Returns a ProcessID for the submitted job rather than check results, so the caller must follow
   * the job separately.
   */
  public ProcessID submitDBCCBatchJob(String[] includeSchemaNames,
                                      String[] includeTableNames)
          throws ServerStateException;
 
  /**
   * The report comes back as an opaque byte array for the caller to store or decode.
   */
  public byte[] reportDatabaseCatalogStatistics() throws ServerStateException;
  
  public byte[] reportPartialDatabaseCatalogStatistics(String[] includeSchemaNames,
                                                       String[] includeTableNames,
                                                       String[] includeIndexNames)
          throws ServerStateException;

  public String[] verifyDatabaseSchema() throws SOAPException, PermissionException;

  /**
   * Sets the server runlevel: STARTING, MAINTENANCE, DAEMONS or MULTIUSER.
   *
   * @param newRunlevel the runlevel to switch to
   * @throws gw.api.webservice.exception.ServerStateException
   *
   */
  public void setRunlevel(SystemRunlevel newRunlevel) throws ServerStateException, SOAPException, PermissionException;

  /**
   * Returns one of the SystemRunlevel constants.
   */
  public SystemRunlevel getRunlevel() throws SOAPException, PermissionException;

  /**
   * Returns the highest runlevel.
   */
  public SystemRunlevel getHighestRunlevel() throws SOAPException, PermissionException;

  public SessionData[] getActiveSessionData() throws SOAPException, PermissionException;

  public void updateLoggingLevel(String name, String level) throws SOAPException, PermissionException;

  public void reloadLoggingConfig() throws SOAPException, PermissionException;

  public boolean recalculateFileChecksums() throws SOAPException, PermissionException;

  /**
   * Get all of the logging categories for this server.
   *
   * @return A string array containing the names of the logging categories.
   */
  public String[] getLoggingCategories() throws SOAPException, PermissionException;
}
