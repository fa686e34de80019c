package com.elnovio.pl.system.database.datamodel;

/**
 * Stands for a source column that is not loadable but has a default. The staging table has no
 * such column; the loaded rows get the default value.
 */
class NonLoadableWithDefaultStagingColumn extends AbstractStagingColumn {

  NonLoadableWithDefaultStagingColumn(DBStagingTable stagingTable, SourceColumn sourceColumn) {
    super(stagingTable, sourceColumn, false);
    setDataType(sourceColumn.getDataType());
  }

  public String getInsertSelectString(LoaderIntegrityCheckContainerContext liccc, String tableAlias) {
    // The default comes from the data model, not from loaded data, so it is written as a literal.
    return getDataType().asPersistentDataType().toSqlLiteral(getDefaultValue());
  }
}
