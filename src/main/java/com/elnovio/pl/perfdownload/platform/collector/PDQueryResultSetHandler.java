package com.elnovio.pl.perfdownload.platform.collector;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Handler methods for each row of resultset.
 */
public interface PDQueryResultSetHandler {
  /**
   * Per-row callback; it may throw SQLException, which executeQuery itself does not declare.
   */
  void readRow(ResultSet rs) throws SQLException;
}
