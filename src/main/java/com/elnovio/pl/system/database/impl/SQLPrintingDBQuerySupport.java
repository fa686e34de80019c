/*
 * Supplies database-support answers for rendering SQL as readable text, with literal values
 * written inline instead of bound. It uses an H2 string builder visitor, passes the
 * case-sensitivity flag from the constructor through, and turns off chunking, row-number limits,
 * NOT NULL padding and prefetching. Limits are fixed: 1000 items per IN list and no cap on bind
 * variables.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query2.impl.H2SQLStringBuilderVisitor;
import com.elnovio.pl.system.database.query2.impl.SQLStringBuilderVisitor;

import gw.datatype.IDataType;

import java.util.Date;

/**
 * Query support used when printing SQL; values are inlined into the SQL text.
 */
public class SQLPrintingDBQuerySupport implements DBQuerySupport {

  private final boolean _isDBCaseSensitive;

  public SQLPrintingDBQuerySupport(final boolean DBCaseSensitive) {
    super();
    _isDBCaseSensitive = DBCaseSensitive;
  }

  public SQLStringBuilderVisitor createSQLStringBuilderVisitor() {
    return new H2SQLStringBuilderVisitor();
  }

  public boolean dbIsCaseSensitive() {
    return _isDBCaseSensitive;
  }

  public String escapeForLikeClause( String value, String escapeChar ) {
    // The value is returned unchanged and the escape character is ignored, so LIKE wildcards in
    // the value keep their meaning.
    return value;
  }

  public int getMaxInListSize() {
    return 1000;
  }

  public boolean doesDBSupportQueryChunking() {
    return false;
  }

  public String getSQLInlineString( final Object value, final IDataType abstractDataType ) {
    // A null value renders as the bare SQL keyword null, not as a quoted string.
    if( value == null ) {
      return "null";
    } else if( value instanceof String || value instanceof Date ) {
      // Double embedded quotes so the literal stays a single SQL string
      return "'" + value.toString().replace( "'", "''" ) + "'";
    } else {
      // Numbers and other values are written with their toString, so the Integer 42 becomes 42.
      return value.toString();
    }
  }

  public boolean addIsNotNullForComparisonOnNullableColumns() {
    return false;
  }

  public int getViewEntityDirectQueryThreshold() {
    return 3;
  }

  public int getMaxNumberOfBindVariables() {
      return Integer.MAX_VALUE;
  }

  public boolean canApplyRowNumLimit( Query query, String countQuerySqlText ) {
    return false;
  }

  public String getSelectLimitedByRowCount( String countQuerySqlText, int rowLimit ) {
    // Row limiting is unsupported here, so the count query text comes back unchanged and rowLimit
    // is ignored.
    return countQuerySqlText;
  }

  public boolean prefetchDenormSearchValues() {
    return false;
  }
}
