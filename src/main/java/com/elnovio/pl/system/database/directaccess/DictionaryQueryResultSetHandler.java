/*
 * Builds one row per result row through the row maker, each row reading itself from the current
 * cursor position, and returns the rows as an unmodifiable list view.
 */
package com.elnovio.pl.system.database.directaccess;

import com.elnovio.pl.system.database.ResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DictionaryQueryResultSetHandler<R extends DictionaryQueryRow> extends ResultSetHandler<R> {
  public DictionaryQueryResultSetHandler(DictionaryQueryRowMaker<R> rowMaker) {
    _rowMaker = rowMaker;
    _results = new ArrayList<>();
  }

  @Override
  public void readRow(ResultSet rs) throws SQLException {
    // A new row is needed each time because DictionaryQueryRow.readRow asserts the row is unread.
    R row = _rowMaker.make();
    row.readRow(rs);
    _results.add(row);
  }

  @Override
  public List<R> getResults() {
    return Collections.unmodifiableList(super.getResults());
  }

  private final DictionaryQueryRowMaker<R> _rowMaker;
}
