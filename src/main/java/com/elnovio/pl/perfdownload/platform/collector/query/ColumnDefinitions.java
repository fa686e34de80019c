package com.elnovio.pl.perfdownload.platform.collector.query;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.RandomAccess;
import java.util.Set;

/**
 * Purpose:
 *
 * Keeper of column names and select expressions where the generated column names are unique and minimize typo problems
 *
 */
public final class ColumnDefinitions {

  /**
   * Kept parallel with _names: the i-th expression pairs with the i-th name in insertion order,
   * which appendSelectList relies on.
   */
  private final List<String> _selectExpressions = new ArrayList<String>();

  private final Set<String> _names = new LinkedHashSet<String>();

  /** Add a column whose select expression is its name */
  public ColumnDefinitions addColumn(String name) {
    return addColumn(name, name);
  }

  /** Add a column with a select expression that differs from its name */
  public ColumnDefinitions addColumn(String selectExpression, String name) {
    assert selectExpression != null;
    // These checks run only when assertions are enabled; otherwise names are not validated here.
    assert name != null && ! name.trim().equals("") && ! name.startsWith("[") && ! name.endsWith("]");
    assert !name.contains(" ") : "Column name cannot have spaces: \"" + name + "\"";

    // The duplicate check runs before the expression is added, so a rejected column leaves both
    // collections in step.
    boolean isNew = _names.add(name);
    if (!isNew) {
      throw new IllegalArgumentException("Duplicate column with name: " + name);
    }
    _selectExpressions.add(selectExpression);
    return this;
  }

  /** @return names used for the columns */
  public String[] getNamesArray() {
    return _names.toArray(new String[_names.size()]);
  }

  public void appendSelectList(final StringBuilder sqlBuilder) {
    appendSelectList(sqlBuilder, null);
  }

  /**
   * Appends items to String builder in the form: " [expr1] AS [name1], [expr2] AS [name2], ...";
   * when the expression is just the name, "AS" is left out and the name is prefixed with the table alias, if any.
   */
  public void appendSelectList(final StringBuilder sqlBuilder, String tableAlias) {
    // With no columns and assertions off, only a single space is appended.
    assert ! _selectExpressions.isEmpty();

    sqlBuilder.append(" ");
    boolean first = true;
    int index = 0;
    assert _selectExpressions instanceof RandomAccess;
    for (String name : _names) {
      String select = _selectExpressions.get(index);

      if (first) {
        first = false;
      }
      else {
        sqlBuilder.append(", ");
      }

      // For example, addColumn("ID") with alias "t" gives "t.ID", while addColumn("COUNT(*)",
      // "Cnt") gives "COUNT(*) AS Cnt" with no alias.
      boolean expressionIsJustName = name.equals(select);
      if(expressionIsJustName && tableAlias != null) {
        sqlBuilder.append(tableAlias).append(".");
      }
      sqlBuilder.append(select);

      if (!expressionIsJustName) {
        sqlBuilder.append(" AS ").append(name);
      }

      ++index;
    }
  }

}
