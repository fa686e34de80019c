package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.impl.QueryExpressionToSQLData;
import com.elnovio.pl.system.database.query.impl.QueryExpressions;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.Query;
import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites a query with joins into PostgreSQL's "UPDATE <table> <alias> SET ... FROM ... WHERE
 * ..." form by cutting up the SELECT text that the query renders to.
 */
class UpdateBuilderJoinGeneratorPostgreSQL {
  static String generateSQL(
    Map<IEntityPropertyInfo, Object> mappedValues,
    UpdateBuilder updateBuilder,
    ArrayList<ADTValuePair> bindValues) {
    final Query<?> query = (Query<?>) updateBuilder.getQuery();
    assert ((TableObjectImpl) InternalMethods.asISimpleQueryBuilderInternal(query).
      getOldTableObjectObject()).getJoinTableSize() > 0;

    //UPDATE TABLE_NAME TO SET COLUMN_NAME = NEW_VALUE FROM <JOIN PART> WHERE <WHERE PART>

    //First, build the update with "SET <col> = value" clauses
    final StringBuilder sqlText = new StringBuilder();
    sqlText.append("UPDATE ").append(TableMetadata.getTableName(updateBuilder.getTargetType())).append(" ");

    final String alias =
      ((TableObjectImpl) InternalMethods.asISimpleQueryBuilderInternal(query).getOldTableObjectObject()).getAlias();
    sqlText.append(alias);

    sqlText.append(" SET ");
    boolean first = true;
    // Each SET value gets a "?" and a bind value in map iteration order. These bind values come
    // before the SELECT's values, matching their order in the text.
    for (Map.Entry<IEntityPropertyInfo, Object> entry : mappedValues.entrySet()) {
      if (first) {
        first = false;
      } else {
        sqlText.append(", ");
      }
      final IEntityPropertyInfo targetColumn = entry.getKey();
      final String columnName = TableMetadata.getColumnName(targetColumn);
      sqlText.append(columnName).append(" = ");

      final Object value = entry.getValue();
      sqlText.append("?");
      bindValues.add(new ADTValuePair(TableMetadata.getColumnMetadata(targetColumn).getDataType(), value));
    }

    //Next, modify the SELECT that we get from query expressions: Strip off "SELECT *", move joins to FROM, where to WHERE, etc
    final SelectQuery selectQuery =
      QueryExpressions.createQueryExpression(query.getRawQuery(), false, Collections.emptyList(),
        Collections.emptyList(), 0, -1);
    final SQLDataHolder sqlData = QueryExpressionToSQLData.getSQLData(selectQuery);
    bindValues.addAll(sqlData.getValues());

    final String selectPortion = sqlData.getSqlText().toString();

    //Split joins out of selectPortion into sqlText, put where clauses into whereText
    sqlText.append(" FROM ");
    final StringBuilder whereText = new StringBuilder();
    //Just a walk over the select string, intercepting substrings.
    int prevPos = -1;
    boolean firstFrom = true;
    boolean firstWhere = true;
    boolean hasWhere = false;
    int level = 0;
    // Only upper-case keywords with one space on each side match. Each INNER JOIN raises level and
    // each ON lowers it, so nested joins stay inside the FROM entry of their top-level join.
    final Pattern pattern = Pattern.compile(" (INNER JOIN|ON|WHERE) ");
    final Matcher matcher = pattern.matcher(selectPortion);
    int lastPos = selectPortion.length();

    while (matcher.find()) {
      final String match = matcher.group(1);
      // The first WHERE ends the walk. Everything from it onward is copied unchanged at the end of
      // the statement.
      if (match.equals("WHERE")) {
        hasWhere = true;
        lastPos = matcher.start();
        break;
      } else if (match.equals("INNER JOIN")) {
        // At level 0, the text since the previous top-level ON is that join's ON predicate, and it
        // is moved into WHERE. Text before the first INNER JOIN (select list and target table) is
        // dropped, because the target is already named after UPDATE.
        if (level == 0) {
          if (prevPos != -1) {
            final String onPredicate = selectPortion.substring(prevPos, matcher.start());
            if (firstWhere) {
              firstWhere = false;
            } else {
              whereText.append(" AND ");
            }
            whereText.append(onPredicate);
          }
          prevPos = matcher.end(); //safe to just assign b/c of level==0 then ON causing 0 to signify join end
        }
        level++;
      } else if (match.equals("ON")) {
        level--;
        if (level == 0) {
          // The text between a top-level INNER JOIN and its matching ON becomes one
          // comma-separated FROM entry.
          final String tableInFromList = selectPortion.substring(prevPos, matcher.start());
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

    //Handle remaining ON predicate, i.e., the part before WHERE of the original query
    assert prevPos != -1;
    assert prevPos < lastPos;

    // The last ON predicate runs up to the original WHERE, or to the end of the string.
    final String onPredicate = selectPortion.substring(prevPos, lastPos);
    if (!firstWhere) {
      whereText.append(" AND ");
    }
    whereText.append(onPredicate);
    assert whereText.length() > 0; //must be at least one ON

    // Example: "... FROM a INNER JOIN b ON b.x = a.y WHERE a.z = ?" becomes "FROM b WHERE b.x = a.y
    // AND a.z = ?". The ON predicates come first and the original WHERE is ANDed after them.
    sqlText.append(" WHERE ");

    sqlText.append(whereText);
    if (hasWhere) {
      sqlText.append(" AND ").append(selectPortion.substring(matcher.end()));
    }

    return sqlText.toString();
  }
}
