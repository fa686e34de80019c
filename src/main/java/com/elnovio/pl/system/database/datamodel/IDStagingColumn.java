/*
 * Gives each staged row an ID computed from its RowNumber minus a bump offset, so row numbers are
 * shifted into an assigned ID range.
 */
package com.elnovio.pl.system.database.datamodel;

public class IDStagingColumn extends AbstractStagingColumn {

  /**
   * Defaults to 0 until setBump is called.
   */
  private long _bump;

  /**
   * Only created for Columns internal to a Staging Table.
   */
  IDStagingColumn(DBStagingTable stagingTable, SourceColumn sourceColumn) {
    super(stagingTable, sourceColumn, false);
    setDataType(sourceColumn.getDataType());
  }

  public String getInsertSelectString(LoaderIntegrityCheckContainerContext lvcc, String tableAlias) {
    StringBuffer sb = new StringBuffer();
    if (tableAlias != null && tableAlias.length() > 0) {
      sb.append(tableAlias).append(".");
    }
    // For alias "s" and bump 5 this yields "s.RowNumber - 5"; a null or empty alias leaves
    // RowNumber unqualified.
    sb.append("RowNumber - ");
    sb.append(_bump);
    return sb.toString();
  }

  public boolean integrityCheckContents() {
    return false;
  }

  public void setBump(long bump) {
    _bump = bump;
  }

}
