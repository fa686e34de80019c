package com.elnovio.pl.system.database.datamodel;

/**
 * Staging column for the create or update user of an editable table; the staged user ID, or null,
 * is loaded as it is.
 */
class EditableUserStagingColumn extends AbstractStagingColumn {

  EditableUserStagingColumn(DBStagingTable stagingTable, SourceColumn sourceColumn) {
    super(stagingTable, sourceColumn, true);
    setDataType(sourceColumn.getDataType());
  }

  public String getInsertSelectString(LoaderIntegrityCheckContainerContext liccc, String tableAlias) {
    return getQualifiedName(tableAlias != null && tableAlias.length() > 0 ? tableAlias : _stagingTable.getName());
  }

  public boolean areNullValuesAllowed() {
    return true;
  }
}
