/*
 * An integer staging column whose insert-select value is the context's load command ID when beans
 * are persisted, and an SQL NULL cast to INTEGER otherwise, which is why null values are allowed.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.metadata.datatype.PLDataTypes;

class LoadCommandStagingColumn extends AbstractStagingColumn {

  LoadCommandStagingColumn(DBStagingTable stagingTable, SourceColumn sourceColumn) {
    super(stagingTable, sourceColumn, false);
    setDataType(PLDataTypes.integer());
  }

  public String getInsertSelectString(LoaderIntegrityCheckContainerContext liccc, String tableAlias) {
    return liccc.persistBeans() ? liccc.getLoadCommandID().toString() : "CAST(NULL AS INTEGER)";
  }

  public boolean areNullValuesAllowed() {
    return true;
  }
}
