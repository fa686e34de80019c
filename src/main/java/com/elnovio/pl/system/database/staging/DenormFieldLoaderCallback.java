/*
 * Builds select-list expressions that fill each denormalized search column from its source column
 * during loading. Only scalar columns that support linguistic search contribute. Each gets its
 * source value passed through the database's search-denorm function, or a default literal when the
 * source is NULL and the denorm column has a default. The SQL fragments come from DBSupport, so
 * their exact form depends on the database.
 */
package com.elnovio.pl.system.database.staging;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.SourceTargetPair;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DenormFieldLoaderCallback extends LoaderCallbackBase {
  public String getName() {
    return DenormFieldLoaderCallback.class.getSimpleName();
  }

  public String getDescription() {
    return "Updates the denormalized columns on the specified table";
  }

  public SourceTargetPair[] getSourceTargetPairs(LoaderIntegrityCheckContainerContext lvcc, TableMetadata table) {
    List targetPairs = new ArrayList();

    Iterator iterator = table.getColumns().iterator();
    while (iterator.hasNext()) {
      DBColumnMetadata metadata = (DBColumnMetadata) iterator.next();
      // Non-scalar columns and scalar columns without linguistic search are skipped.
      if (metadata.isScalar() && metadata.asScalar().isSupportsLinguisticSearch()) {
        DBColumnMetadata denormMD = metadata.asScalar().getLinguisticDenormColumn();

        String source = null;
        // When the denorm column has a default, a NULL source yields that default as a SQL
        // literal; any other value yields the denorm function applied to the column.
        if (denormMD.getDefaultValue() != null) {
          source = getCaseExpression(metadata.getColumnName() + " IS NULL ",
              denormMD.getDataType().asPersistentDataType().toSqlLiteral(denormMD.getDefaultValue()),
              getLowerSQLString(metadata.getColumnName()));
        } else {
          source = getLowerSQLString(metadata.getColumnName());
        }
        // The source expression is aliased to the denorm column name, and that same name is the
        // pair's target. With search function F, a column NAME whose denorm column is NAME_D and
        // has no default gives "F(NAME) AS NAME_D".
        targetPairs.add(new SourceTargetPair(source + " AS " + denormMD.getColumnName(), denormMD.getColumnName()));
      }
    }

    // With no qualifying columns, the shared empty array is returned instead of a new one.
    if (targetPairs.isEmpty()) {
      return EMPTY_SOURCE_TARGET_PAIRS;
    }
    return (SourceTargetPair[])
        targetPairs.toArray(new SourceTargetPair[0]);
  }

  private DBSupport getDBSupport() {
    return DatabaseDependencies.getDatabase().getDBSupport();
  }

  private String getLowerSQLString(String columnName) {
    // The function name comes from DBSupport and is wrapped around the column name unchanged.
    String lower = getDBSupport().getSearchDenormFunction();
    return lower + "(" + columnName + ")";
  }

  /**
   * Builds a searched CASE with exactly one WHEN/THEN branch and the given ELSE, through
   * DBSupport.
   */
  private String getCaseExpression(String searchCondition, String thenClause, String elseClause) {
    List<Pair> searchThenPairs = new ArrayList<Pair>();
    searchThenPairs.add(new Pair(searchCondition, thenClause));
    return getDBSupport().buildSearchedCaseExpression(searchThenPairs, elseClause);
  }
}
