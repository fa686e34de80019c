package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.metadata.schema.dm2.IArrayNode;

/**
 * An array table whose elements live in the element entity's own table, reached through the
 * element table's foreign key back to the array owner; no backing table of its own is built.
 */
public class DBVirtualArrayTable extends DBArrayTable {

  DBVirtualArrayTable(DBTable arrayOwnerTable, SourceColumn fkColumnToArrayOwner, DBTable arrayElementTable, IArrayNode arrayData) {
    super(arrayOwnerTable, fkColumnToArrayOwner, arrayElementTable, arrayData);
  }

  /**
   * return whether this array table is virtual
   */
  @Override
  boolean isVirtual() {
    return true;
  }
}
