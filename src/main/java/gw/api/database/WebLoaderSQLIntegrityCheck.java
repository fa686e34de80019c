/*
 * Describes one staging table's simple and compound SQL integrity checks, with description and
 * load error type.
 */
package gw.api.database;

import typekey.LoadErrorType;

public interface WebLoaderSQLIntegrityCheck 
{
  WebSQLIntegrityCheck[] getSimpleIntegrityChecks();

  WebSQLIntegrityCheck getCompoundIntegrityCheck();

  WebStagingTable getStagingTable();

  String getDescription();

  LoadErrorType getLoadErrorType();
}
