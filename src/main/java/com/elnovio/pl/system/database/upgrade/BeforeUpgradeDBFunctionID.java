/*
 * Generates sequential ID values in SQL as a start offset plus a database-specific row-number
 * expression. The column argument is held either as a single column-name string or as column
 * references. appendSQLString branches on which form the first part has.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.api.database.upgrade.before.IBeforeUpgradeColumnRef;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.datatype.GWJdbcType;

import java.util.List;

final class BeforeUpgradeDBFunctionID extends BeforeUpgradeDBFunctionWithExpressionList
{
  private final long _startID;

  public BeforeUpgradeDBFunctionID(long startID, IBeforeUpgradeReadOnlyColumn column)
  {
    // Passing the name puts this constructor on the String path, handled by the first branch of
    // appendSQLString.
    super(GWJdbcType.BIGINT, column.getName()); // Use a String object for ID function
    _startID = startID;
  }

  public BeforeUpgradeDBFunctionID(long startID, String column)
  {
    super(GWJdbcType.BIGINT, column); // Use a String object for ID function
    _startID =  startID ;
  }

  public BeforeUpgradeDBFunctionID(long startID, IBeforeUpgradeColumnRef... columns)
  {
    super(GWJdbcType.BIGINT, columns);
    _startID = startID;
  }

  @Override
  public String getDisplayName() {
    return "ID function";
  }

  @Override
  public void appendSQLString(StringBuilder stringBuilder, List<ADTValuePair> bindVariablesOut, boolean useBindVariables) {
    // Subtracting one means that if the row-number expression yields 1 for the first row, that row
    // gets startID; for a startID of 1000 the text begins with "999 + ".
    stringBuilder.append(_startID - 1).append(" + ");
    // An empty columns array makes this index throw ArrayIndexOutOfBoundsException.
    if (_expressionParts[0] instanceof String)
    {
      assert _expressionParts.length == 1
          : "When using a String as the \"column\", expect to have only one String";
      stringBuilder.append(DatabaseDependencies.getDatabase().getDBSupport().getRowNumFunction((String) _expressionParts[0]));
    } else {
      StringBuilder columnRefStringBuilder = new StringBuilder();
      // Column references render without bind variables and are joined with commas, so columns a
      // and b reach getRowNumFunction as "a, b". Any part that is not an
      // IBeforeUpgradeColumnRefInternal throws ClassCastException.
      for (int i = 0; i < _expressionParts.length; i++) {
        IBeforeUpgradeColumnRefInternal columnRef = (IBeforeUpgradeColumnRefInternal) _expressionParts[i];
        if (i > 0) {
          columnRefStringBuilder.append(", ");
        }
        columnRef.appendSQLString(columnRefStringBuilder);
      }

      stringBuilder.append(DatabaseDependencies.getDatabase().getDBSupport().getRowNumFunction(columnRefStringBuilder.toString()));
    }
  }
}
