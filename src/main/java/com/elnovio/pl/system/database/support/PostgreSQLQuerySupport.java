/*
 * Query settings for PostgreSQL: chunked queries are allowed, SQL is rendered by the PostgreSQL
 * visitor, and bind variables are capped. A row limit is applied by appending FETCH FIRST to
 * statements that start with SELECT.
 */
package com.elnovio.pl.system.database.support;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.query2.impl.PostgreSQLStringBuilderVisitor;
import com.elnovio.pl.system.database.query2.impl.SQLStringBuilderVisitor;

import java.util.regex.Pattern;

/**
 * DBQuerySupport for PostgreSQL
 */
@SuppressWarnings("unused")
public class PostgreSQLQuerySupport extends DBSupport.BaseQuerySupport {
  private final static Pattern STARTS_WITH_SELECT = Pattern.compile("^SELECT\\s", Pattern.CASE_INSENSITIVE);

  @Override
  public boolean doesDBSupportQueryChunking() {
    return true;
  }

  @Override
  public SQLStringBuilderVisitor createSQLStringBuilderVisitor() {
    return new PostgreSQLStringBuilderVisitor();
  }

  @Override
  public int getMaxNumberOfBindVariables() {
    // Upper bound on bind variables sent in a single statement
    return 30000;
  }

  @Override
  public boolean canApplyRowNumLimit(Query query, String countQuerySqlText) {
    // Matches only text that begins with SELECT, in any case, followed by whitespace. Leading
    // spaces or a WITH clause make this false.
    return STARTS_WITH_SELECT.matcher(countQuerySqlText).find();
  }

  @Override
  public String getSelectLimitedByRowCount(final String countQuerySqlText, final int rowLimit) {
    Preconditions.checkState(rowLimit > 0);
    // The first seven characters are replaced, so "select count(*) from t" with limit 5 becomes
    // "SELECT count(*) from t FETCH FIRST 5 ROWS ONLY". A limit of zero or less throws
    // IllegalStateException.
    return "SELECT " + countQuerySqlText.substring("SELECT ".length()) + " FETCH FIRST " + rowLimit +" ROWS ONLY";

  }
}
