package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.schema.AbstractVersionCheck;
import com.elnovio.pl.system.database.schema.Upgrader;

import gw.entity.IEntityType;

import java.util.Collection;
import java.util.Iterator;

/**
 * A version-check which verifies that there are no rows for columns that are being moved to a lower level in the
 * subtype heirarchy.
 */
public class MoveColumnBetweenSubtypesVersionCheck extends AbstractVersionCheck {
  private String _columnName;
  private String _tableName;
  private IEntityType _newSubtype;
  private SubtypeSubQueryGenerator _subtypeFinder;
  private Object _defaultValue;

  public MoveColumnBetweenSubtypesVersionCheck(
      int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion,
      String tableName, String columnName, Object defaultValue, IEntityType newSubtype,
      SubtypeSubQueryGenerator subtypeFinder) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _columnName = columnName;
    _tableName = tableName;
    _newSubtype = newSubtype;
    _subtypeFinder = subtypeFinder;
    _defaultValue = defaultValue;
  }

  @Override
  protected void verifyUpgradibilityCore(Upgrader upgrader) {
    //If the column does not exist, return.
    if (!columnExists(_tableName, _columnName)) {
      return;
    }

    // see if the subtype identifier returns any values; if it does not then
    // there's no problem moving the column, the only thing to do is drop it
    // from the table
    Collection clausesToIdentifySubtype = _subtypeFinder.getClausesToIdentifySubtype(_newSubtype, true);
    if (clausesToIdentifySubtype.isEmpty()) {
      return;
    }
    // A value equal to the default counts as empty. With a default of 0 the check becomes "col IS
    // NOT NULL AND col <> 0".
    String columnCheck = _columnName + " IS NOT NULL ";
    if (_defaultValue != null) {
      columnCheck +=
          " AND " + _columnName + " <> " + SQLUtil.getSQLStringValue(_defaultValue) + " ";
    }
    // now build the sql check statement using the query clauses that describe
    // the rows that will belong in the new subtype
    String sqlCheck = "SELECT COUNT(*) FROM " + _tableName + " " + "WHERE " +
        columnCheck + " AND NOT (";
    Iterator iter = clausesToIdentifySubtype.iterator();
    while (iter.hasNext()) {
      String clause = (String) iter.next();
      sqlCheck += "(" + clause + ")";
      if (iter.hasNext()) {
        sqlCheck += " OR ";
      }
    }
    sqlCheck += ")";

    Integer count = getDatabase().selectInteger(sqlCheck);
    if (count.intValue() > 0) {
      String message = "Cannot change the subtype for " + _tableName + "." + _columnName +
          " to " + _newSubtype.getName() + "; some rows that will not belong to the new subtype" +
          " have non-NULL values for the column. SQL to find the problem rows:\n" + sqlCheck;
      upgrader.getUpgraderContext().addVersionCheckProblem(message);
    }
  }
}
