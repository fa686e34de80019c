/*
 * Supplies the SQL value for the load-command column of an insert-select: the current load
 * command's ID when beans are persisted, otherwise a typed null.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.metadata.datatype.PLDataTypes;

class LoadCommandStagingColumn extends AbstractStagingColumn {

  LoadCommandStagingColumn(DBStagingTable stagingTable, SourceColumn sourceColumn) {
    super(stagingTable, sourceColumn, false);
    setDataType(PLDataTypes.integer());
  }

  public String getInsertSelectString(LoaderIntegrityCheckContainerContext liccc, String tableAlias) {
    String loadCommandId;
    if(liccc.persistBeans()) {
      loadCommandId = liccc.getLoadCommand().getId().toString();
    } else {
      // The cast gives the null an integer type, matching the integer data type set in the
      // constructor.
      loadCommandId = "CAST(NULL AS INTEGER)";
    }
    return loadCommandId;
  }

  public boolean areNullValuesAllowed() {
    return true;
  }
}
