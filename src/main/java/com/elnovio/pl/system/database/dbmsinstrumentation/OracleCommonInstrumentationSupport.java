package com.elnovio.pl.system.database.dbmsinstrumentation;

/**
* This interface provides the settings shared by the Oracle instrumentation reports
*/
public interface OracleCommonInstrumentationSupport {
  /**
   * Returns the name of the functionality being invoked
   * @return the name of the functionality being invoked
   */
  public String getFunctionalityName();

  /**
   * Returns the name of the directory the functionality writes its report into
   */
  default String getFunctionalityDirectoryName() {
    return getFunctionalityName() + "Info";
  }

  /**
   * Returns the query that determines what snapshot ids to use
   * @return the query that determines what snapshot ids to use
   */
  public String getSnapshotIdentificationQuery();

  /**
   * Returns the details directory
   * @return the details directory
   */
  public String getDetailsDir();

  /**
   * Returns the link extension to be used for the query plans
   * @return the link extension to be used for the query plans
   */
  public String getQueryPlanLinkExtension();
}
