/*
 * Adapts the application's database connection pool to the batch loader's DataSource interface,
 * giving it a name for logging and rejecting a missing pool in validate.
 */
package gw.solr;

import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.solr.batchload.DataSource;
import com.elnovio.solr.util.SolrLogger;

import java.sql.Connection;

public class PLBatchLoadDataSource implements DataSource {

  private String _name;
  private ConnectionPool _connectionPool;

  public PLBatchLoadDataSource(String name, ConnectionPool connectionPool) {
    _name = name;
    _connectionPool = connectionPool;
  }


  /**
   * Delegates to the pool on each call, so every caller gets its own pooled connection.
   */
  public Connection getConnection() throws Exception {
    return _connectionPool.getConnection();
  }

  public void validate() throws Exception {
    if (_connectionPool == null) {
      throw new Exception("No connection pool provided by Elnovio Application.  Datasource is invalid.");
    }
  }

  public void logConfig() {
    SolrLogger.debug(String.format("Data source name: %s", _name));
  }
}
