/*
 * Holds three independent flags, one each for DB2, Oracle and SQL Server. Each flag starts false
 * and is read and set separately; IndexDataImpl keeps at most one of these per index.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class ForceIndexDataImpl extends WritableMetadataObject {
  private boolean _forceIndexForDB2;
  private boolean _forceIndexForOracle;
  private boolean _forceIndexForSQLServer;

  public boolean forceIndexForDB2() {
    return _forceIndexForDB2;
  }

  public void setForceIndexForDB2( final boolean forceIndexForDB2 ) {
    _forceIndexForDB2 = forceIndexForDB2;
  }

  public boolean forceIndexForOracle() {
    return _forceIndexForOracle;
  }

  public void setForceIndexForOracle( final boolean forceIndexForOracle ) {
    _forceIndexForOracle = forceIndexForOracle;
  }

  public boolean forceIndexForSQLServer() {
    return _forceIndexForSQLServer;
  }

  public void setForceIndexForSQLServer( final boolean forceIndexForSQLServer ) {
    _forceIndexForSQLServer = forceIndexForSQLServer;
  }
}
