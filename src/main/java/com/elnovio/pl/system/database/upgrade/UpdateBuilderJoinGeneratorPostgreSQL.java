/*
 * Builds a PostgreSQL UPDATE ... SET ... FROM ... WHERE statement for an update builder whose
 * restriction has joins. It writes the SET clause directly against the target table and its alias.
 * It then renders the restriction as a SELECT and rewrites the join syntax: joined tables become a
 * comma-separated FROM list, and their ON predicates become AND-ed WHERE conditions after any
 * original WHERE. The rewrite scans the rendered text for " INNER JOIN ", " ON " and " WHERE "
 * tokens and tracks nesting, so only top-level joins are split.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UpdateBuilderJoinGeneratorPostgreSQL implements IUpdateJoinGenerator {
  @Override
  public String generateSQL(Map<IBeforeUpgradeColumnRefInternal, Object> mappedValues, BeforeUpgradeUpdateBuilder updateBuilder, ArrayList<ADTValuePair> list) {
    BeforeUpgradeSelectBuilder selectBuilder = updateBuilder.getRestrictionInternal();
    assert !selectBuilder._joins.isEmpty();
    StringBuilder sqlText = new StringBuilder();
    sqlText.append("UPDATE ")
            .append(updateBuilder.getTable().getName())
            .append(" ");
    selectBuilder.getTableAliasSupplier().appendTableAlias(sqlText);
    sqlText.append(" SET ");

    boolean first = true;
    for (Map.Entry<IBeforeUpgradeColumnRefInternal, Object> entry : mappedValues.entrySet()) {
      if (first) {
        first = false;
      } else {
        sqlText.append(", ");
      }

      final IBeforeUpgradeColumnRefInternal targetColumn = entry.getKey();
      // Target columns are written by bare name, because PostgreSQL's SET clause does not accept a
      // table-qualified column.
      sqlText.append(targetColumn.getColumnName()).append(" = ");
      Object value = entry.getValue();

      if (value instanceof BeforeUpgradeDMLBuilderWithMapBase.SubQueryData) {
        throw new IllegalArgumentException("Cannot set column \"" + targetColumn.getColumnName() + "\" with a subquery in a update-join.");
      } else {
        // The right-hand side is appended against the restriction's column reference for the
        // target column, so it resolves through the update table's alias; bind values go into
        // list.
        updateBuilder.appendRHS(sqlText, list,  updateBuilder.getRestrictionInternal().getColumnRef(targetColumn.getColumn()), value);
      }
    }

    String inner = selectBuilder.generateQueryButDontExecute("*");
    assert inner.startsWith("SELECT * FROM ");

    //We turn the query builder join on form into the Postgres update-join "FROM" + "WHERE"
    //FROM t1 INNER JOIN t2 ON (...) INNER JOIN t3 ON (...)
    // =>
    //FROM t2,t3 WHERE (...) AND (...)
    sqlText.append(" FROM ");

    StringBuilder whereText = new StringBuilder();
    boolean firstFrom = true;
    boolean firstWhere = true;
    // level counts INNER JOINs still waiting for their ON. A table is split off only when the
    // count returns to zero, so a nested join stays inside one FROM item.
    int level = 0;
    Pattern pattern = Pattern.compile(" (INNER JOIN|ON|WHERE) ");
    Matcher matcher = pattern.matcher(inner);
    // Start of the segment being collected. It stays -1 until the first top-level INNER JOIN, so
    // the main table before it is skipped, since the UPDATE already names it.
    int prevPos = -1;
    boolean hasWhere = false;
    int lastPos = inner.length();

    while (matcher.find()) {
      String match = matcher.group(1);
      // The first " WHERE " match ends the scan, and text after it is not inspected.
      if (match.equals("WHERE")) {
        hasWhere = true;
        lastPos = matcher.start();
        break;
      } else if (match.equals("INNER JOIN")) {
        if (level == 0) {
          if (prevPos != -1) {
            // A new top-level join ends the previous ON predicate, which becomes one WHERE
            // condition.
            String onPredicate = inner.substring(prevPos, matcher.start());
            if (firstWhere) {
              firstWhere = false;
            } else {
              whereText.append(" AND ");
            }
            whereText.append(onPredicate);
          }

          prevPos = matcher.end();
        }
        level++;
      } else if (match.equals("ON")) {
        level--;
        if (level == 0) {
          // The text between a top-level join keyword and its ON is the joined table with its
          // alias.
          String tableInFromList = inner.substring(prevPos, matcher.start());
          if (firstFrom) {
            firstFrom = false;
          } else {
            sqlText.append(",");
          }
          sqlText.append(tableInFromList);
          prevPos = matcher.end();
        }
      }
    }

    assert prevPos != -1;
    assert prevPos < lastPos;

    // The last predicate runs from the final ON up to the WHERE, or to the end of the text when
    // there is none.
    String onPredicate = inner.substring(prevPos, lastPos);
    if(!firstWhere) {
      whereText.append(" AND ");
    }
    whereText.append(onPredicate);

    assert whereText.length() > 0;
    // For example, "FROM t1 a INNER JOIN t2 b ON (p1) INNER JOIN t3 c ON (p2) WHERE w" becomes "
    // FROM t2 b,t3 c WHERE w AND (p1) AND (p2)".
    if (!hasWhere) {
      sqlText.append(" WHERE ");
    } else {
      //Append the remainder of the WHERE portion of the query.
      sqlText.append(inner.substring(lastPos)).append(" AND ");
    }
    sqlText.append(whereText);

    return sqlText.toString();
  }
}
