package com.elnovio.pl.system.database.query.impl;

import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;

/**
 * Runs the SQL text of a generated query with its bound values. The start row and chunk size were
 * already applied when the SQL was generated; a chunk size above zero is also used as the fetch
 * size, otherwise the default fetch size applies.
 */
class SQLDataHolderPreparedStatementHandler extends PreparedSelectByADTValuePairListHandler {

  SQLDataHolderPreparedStatementHandler(SQLDataHolder sql, int startRow, int chunkSize) {
    super(sql.getSqlText().toString(), sql.getValues(), chunkSize > 0 ? chunkSize : 20);
  }
}
