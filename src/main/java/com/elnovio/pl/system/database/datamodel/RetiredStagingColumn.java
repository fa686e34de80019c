package com.elnovio.pl.system.database.datamodel;

/**
 * Staging column for the Retired column of a retireable table. A staged value of null or 0 loads
 * an active row (Retired = 0); any other value loads a retired row, whose Retired column holds the
 * row's own ID as for a row retired in the application.
 */
public class RetiredStagingColumn extends AbstractStagingColumn {
  private final IDStagingColumn _idStagingColumn;
  private final PublicIDStagingColumn _publicIDStagingColumn;

  RetiredStagingColumn(DBStagingTable stagingTable, SourceColumn sourceColumn, IDStagingColumn idStagingColumn,
                       PublicIDStagingColumn publicIDStagingColumn) {
    super(stagingTable, sourceColumn, true);
    setDataType(sourceColumn.getDataType());
    _idStagingColumn = idStagingColumn;
    _publicIDStagingColumn = publicIDStagingColumn;
  }

  public String getInsertSelectString(LoaderIntegrityCheckContainerContext liccc, String tableAlias) {
    String stagedValue = getQualifiedName(tableAlias != null && tableAlias.length() > 0 ? tableAlias : _stagingTable.getName());
    return "CASE WHEN " + stagedValue + " IS NULL OR " + stagedValue + " = 0 THEN 0 ELSE "
        + _idStagingColumn.getInsertSelectString(liccc, tableAlias) + " END";
  }

  /**
   * The PublicID staging column that, with this column, identifies a staged row; null when the
   * table has no public ID.
   */
  public PublicIDStagingColumn getPublicIDStagingColumn() {
    return _publicIDStagingColumn;
  }
}
