package com.elnovio.pl.system.database.dmv;

public interface DBDMVSupport {

  /**
   * Reviews the state of DMVs for the DB Server and makes available details in the backend for later analysis.
   */
  public void takeDMVSnapshot();

  /**
   * Tells callers whether DMV details can be gathered for this database server.
   */
  public boolean supportsDMV();
}
