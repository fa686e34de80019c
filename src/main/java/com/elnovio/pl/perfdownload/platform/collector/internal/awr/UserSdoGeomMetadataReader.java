/*
 * Reads the current user's Oracle spatial geometry metadata as one row per dimension of each
 * geometry column.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class UserSdoGeomMetadataReader extends OracleCatalogTableReaderBase
{
  private static final ColumnDefinitions COLUMNS;

  static
  {
    COLUMNS = new ColumnDefinitions();
    COLUMNS.addColumn("U.TABLE_NAME");
    COLUMNS.addColumn("U.COLUMN_NAME");
    COLUMNS.addColumn("T.SDO_DIMNAME");
    COLUMNS.addColumn("T.SDO_LB");
    COLUMNS.addColumn("T.SDO_UB");
    COLUMNS.addColumn("T.SDO_TOLERANCE");
  }

  public UserSdoGeomMetadataReader()
  {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(final OracleAWRClientCallback clientCallback, final List<Object> variables)
  {
    StringBuilder query = new StringBuilder("SELECT");

    COLUMNS.appendSelectList(query);

    // TABLE(U.DIMINFO) unnests each row's dimension array and joins it to that row. A
    // two-dimensional layer therefore yields two rows that share the same table and column name,
    // each with its own bounds and tolerance.
    query.append(" FROM USER_SDO_GEOM_METADATA U, TABLE(U.DIMINFO) T");

    return query.toString();
  }
}
