package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.DatabaseDependencies;

/**
 * Staging column for the create or update time of an editable table. A staged time is loaded as
 * it is; a row staged without one gets the time of the load.
 */
class EditableTimeStagingColumn extends AbstractStagingColumn {

  EditableTimeStagingColumn(DBStagingTable stagingTable, SourceColumn sourceColumn) {
    super(stagingTable, sourceColumn, true);
    setDataType(sourceColumn.getDataType());
  }

  public String getInsertSelectString(LoaderIntegrityCheckContainerContext liccc, String tableAlias) {
    String stagedValue = getQualifiedName(tableAlias != null && tableAlias.length() > 0 ? tableAlias : _stagingTable.getName());
    return "COALESCE(" + stagedValue + ", "
        + DatabaseDependencies.getDatabase().getDBSupport().getCurrentTimestampExpressionSQL() + ")";
  }

  /**
   * A missing time is filled in on load, so nulls may be staged.
   */
  public boolean areNullValuesAllowed() {
    return true;
  }
}
