/*
 * Links an owner table to an array table through a foreign-key column on the array table that
 * points back to the owner. Based on the array's required-match setting, it may add a consistency
 * check.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.metadata.schema.dm.ContainerMatchType;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.pl.system.database.checker.ConsistencyCheckList;
import com.elnovio.pl.system.database.checker.NoMatchConsistencyCheck;
import com.elnovio.pl.system.typelist.tl.ConsistencyCheckType;

public class DBArrayTable {
  private SourceColumn _fkColumnToContainer;
  private DBTable _arrayTable;
  private IArrayNode _arrayData;
  private DBTable _owner;

  DBArrayTable(DBTable owner, SourceColumn fkColumnToContainer, DBTable arrayTable, IArrayNode arrayData) {
    _owner = owner;
    _fkColumnToContainer = fkColumnToContainer;
    _arrayTable = arrayTable;
    _arrayData = arrayData;
  }

  /**
   * Arrays have real tables and are never virtual
   */
  boolean isVirtual() {
    return false;
  }

  public SourceColumn getFKColumnBackToOwner() {
    return _fkColumnToContainer;
  }

  public DBTable getArrayTable() {
    return _arrayTable;
  }

  public IArrayNode getArrayData() {
    return _arrayData;
  }

  public DBTable getOwnerTable() {
    return _owner;
  }

  /**
   * When the required match is none, no check is added. Example with owner A, array B and key
   * column AID: "SELECT COUNT(*) FROM A WHERE NOT EXISTS (SELECT * FROM B WHERE A.ID = B.AID)".
   * For nonretired, the retired column = 0 condition is added before NOT EXISTS, so retired owners
   * are not counted.
   */
  public void addConsistencyChecks(ConsistencyCheckList consistencyCheckList) {
    ContainerMatchType requiredMatch = _arrayData.getRequiredmatch();
    if (!requiredMatch.equals(ContainerMatchType.none)) {
      StringBuffer sb = new StringBuffer();

      String ownerName = _owner.getName();
      String arrayName = _arrayTable.getName();
      sb.append("SELECT COUNT(*) FROM ").append(ownerName).append(" WHERE ");
      if (requiredMatch.equals(ContainerMatchType.nonretired)) {
        sb.append(EditableRetireable.RETIRED_DYNPROP.getColumnName()).append(" = 0 AND ");
      }

      sb.append("NOT EXISTS (SELECT * FROM ").append(arrayName).append(" WHERE ").append(ownerName)
        .append(".ID = ").append(arrayName).append(".").append(_fkColumnToContainer.getName())
        .append(")");
      // The check is attached to the array table, not the owner, and uses the description of the
      // array-required-match check type.
      consistencyCheckList.add(new NoMatchConsistencyCheck(sb.toString(), ConsistencyCheckType.TC_ARRAYREQUIREDMATCH.get().getDescription(), _arrayTable, ConsistencyCheckType.TC_ARRAYREQUIREDMATCH.get(), null));
    }
  }

}
