package com.elnovio.solr.batchload;

import java.sql.Connection;

/**
 * Where the Solr batch loader gets the database connections it reads documents from.
 */
public interface DataSource {

  Connection getConnection() throws Exception;

  /**
   * Throws when the source cannot supply connections.
   */
  void validate() throws Exception;

  /**
   * Writes the source's settings to the Solr log.
   */
  void logConfig();
}
