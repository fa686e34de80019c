/*
 * Accumulates SQL predicate strings, mostly produced by TableName helpers, and joins them into one
 * WHERE clause when getSQL is called. Predicates are kept in the order added, duplicates included.
 * A NOT EXISTS predicate can embed the SQL of a CheckerSelectBuilder subquery.
 */
package com.elnovio.pl.system.database.checker;

import gw.entity.IEntityPropertyInfo;
import gw.entity.TypeKey;

import java.util.ArrayList;
import java.util.List;

public class CheckerWhereClauseBuilder {

  /**
   * Raw list holding the predicate strings; every add method funnels through addPredicate, so this
   * is the only state.
   */
  private List _predicates = new ArrayList();

  /**
   * The predicate is stored verbatim without parentheses, so the caller should parenthesize one
   * containing OR before it is ANDed with the rest.
   */
  public void addPredicate(String predicate) {
    _predicates.add(predicate);
  }

  public void addIsNotRetiredPredicate(TableName tableName) {
    addPredicate(tableName.buildIsNotRetired());
  }

  public void addColumnEqualsTypeKeyPredicate(
      TableName tableName,
      IEntityPropertyInfo columnName, TypeKey typeKey) {
    addPredicate(tableName.buildColumnEqualsTypeKeyPredicate(columnName, typeKey));
  }

  public void addColumnNotEqualsTypeKeyPredicate(
      TableName tableName,
      IEntityPropertyInfo columnName, TypeKey typeKey) {
    addPredicate(tableName.buildColumnNotEqualsTypeKeyPredicate(columnName, typeKey));
  }

  public void addBitColumnIsTrue(TableName tableName, IEntityPropertyInfo columnName) {
    addPredicate(tableName.buildBitColumnIsTrue(columnName));
  }

  public void addColumnEqualsPredicate(
      TableName tableName,
      IEntityPropertyInfo columnName,
      Object value) {
    addPredicate(tableName.buildColumnEqualsPredicate(columnName, value));
  }

  public void addColumnIsNotNullPredicate(
      TableName tableName,
      IEntityPropertyInfo columnName) {
    addPredicate(tableName.buildColumnIsNotNullPredicate(columnName));
  }

  public void addColumnInTypeKeysPredicate(
      TableName tableName,
      IEntityPropertyInfo columnName, TypeKey[] typeKeys) {
    addPredicate(tableName.buildColumnInTypeKeysPredicate(columnName, typeKeys));
  }

  public void addColumnNotInTypeKeysPredicate(
      TableName tableName,
      IEntityPropertyInfo columnName, TypeKey[] typeKeys) {
    addPredicate(tableName.buildColumnNotInTypeKeysPredicate(columnName, typeKeys));
  }

  public void addColumnBetweenPredicate(
      TableName tableName,
      IEntityPropertyInfo columnName, int lowerValue, int upperValue) {
    addPredicate(
        tableName.buildColumnBetweenPredicate(columnName, lowerValue, upperValue));
  }

  public void addFKPKJoinPredicate(
      TableName fkTableName,
      IEntityPropertyInfo fkColumnName,
      TableName pkTableName) {
    addPredicate(fkTableName.buildFKPKJoinPredicate(fkColumnName, pkTableName));
  }

  protected String getSQL() {
    // Append the where clause
    if (_predicates.size() == 0) {
      // With no predicates the empty string is returned, so callers can append the result
      // unconditionally.
      return "";
    } else {
      StringBuffer sb = new StringBuffer();
      // The leading space lets the clause be appended directly after a table name. Example:
      // predicates A and B give " WHERE A AND B".
      sb.append(" WHERE ");
      for (int ctr = 0; ctr < _predicates.size(); ctr++) {
        if (ctr > 0) {
          sb.append(" AND ");
        }
        sb.append(_predicates.get(ctr));
      }
      return sb.toString();
    }
  }

  public void addNotExistsPredicate(CheckerSelectBuilder subQuery) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("NOT EXISTS (");
    // The subquery's SQL is read at this moment, so predicates added to it afterwards are not
    // included.
    buffer.append(subQuery.getSQL());
    buffer.append(")");
    addPredicate(buffer.toString());
  }
}
