/*
 * Turns the rows buffered in an InsertTransaction into one batched prepared statement for the
 * handler's SQL text. Each inner list is one row, bound in order and added as one batch entry.
 */
package gw.api.webservice.zone;

import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedStatementHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ZonePreparedStatementHandler extends AbstractPreparedStatementHandler implements PreparedStatementHandler {

  InsertTransaction _txn;


  /**
   * @param txn - the transaction whose rows are bound as batch parameters.
   * @param sqlStatement - the sql statement for this prepared statement handler.
   */
  ZonePreparedStatementHandler(InsertTransaction txn, String sqlStatement) {
    super(sqlStatement);
    _txn = txn;
  }

  @Override
  public PreparedStatement prepare(Connection conn) {
    try {
      PreparedStatement ps = conn.prepareStatement(getSqlStatementText());
      for (List<Object> values : _txn._rows) {
        for (int i = 0; i < values.size(); i++) {
          // Integers bind with setInt; any other value binds as its toString text, so list element
          // i fills parameter i+1.
          if (values.get(i) instanceof Integer) {
            ps.setInt(i + 1, (Integer) values.get(i));
          } else {
            ps.setString(i + 1, values.get(i).toString());
          }
        }
        ps.addBatch();
      }
      return ps;
    } catch (SQLException sqle) {
      // The SQLException is rethrown unchecked, with the statement text in the message.
      throw new RuntimeException("Error preparing statement " + getSqlStatementText(), sqle);
    }
  }

  @NotNull
  @Override
  public List<?> getSqlParameterValues() {
    // Returns the transaction's own row list, the same rows that prepare binds.
    return _txn._rows;
  }
}
