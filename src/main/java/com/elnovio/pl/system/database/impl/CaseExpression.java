/*
 * Builds a SQL CASE expression once, from a property's column name and three fragments given by
 * the caller, and returns that fixed text from getSQLExpression.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import gw.entity.IEntityPropertyInfo;

public class CaseExpression extends SQLColumnExpression {

  private String _sql;

  public CaseExpression(IEntityPropertyInfo columnProperty, String searchCondition, String thenClause, String elseClause) {
    StringBuffer sb = new StringBuffer();
    // The condition is appended right after the unqualified column name, so a condition of ' > 0'
    // yields CASE WHEN (NAME > 0).
    sb.append(" CASE WHEN (")
      .append(DBColumnMetadata.getColumn(columnProperty).getColumnName())
      .append(searchCondition)
      .append(") THEN ")
      .append(thenClause)
      .append(" ELSE ")
      .append(elseClause)
      .append(" END ");
    _sql = sb.toString();
  }


  public String getSQLExpression() {
    return _sql;
  }
  
}
