package com.elnovio.pl.system.database.datamodel;

/**
 * Staging column for a loadable source column that needs no translation: the staged value is
 * copied to the source table as it is.
 */
class GenericStagingColumn extends AbstractStagingColumn {

  GenericStagingColumn(DBStagingTable stagingTable, SourceColumn sourceColumn) {
    super(stagingTable, sourceColumn, true);
    setDataType(sourceColumn.getDataType());
  }

  public String getInsertSelectString(LoaderIntegrityCheckContainerContext liccc, String tableAlias) {
    return getQualifiedName(tableAlias != null && tableAlias.length() > 0 ? tableAlias : _stagingTable.getName());
  }
}
