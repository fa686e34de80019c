package com.elnovio.pl.system.database.checker;

import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.entity.IEntityType;

import typekey.ConsistencyCheckType;

/**
 * A no match consistency check whose SQL query didn't come from the DB schema files
 */
public class HandCodedNoMatchConsistencyCheck extends NoMatchConsistencyCheck
{
  /**
   * Constructor. Unless countStarQuery is set, the query is wrapped in a COUNT(*) query.
   */
  public HandCodedNoMatchConsistencyCheck(String sqlString, String desc, IEntityType eit,
                                          ConsistencyCheckType consistencyCheckType, boolean countStarQuery,
                                          String queryToIdentifyRows)
  {
    // With countStarQuery set, the SQL is already a count and is used as is. Otherwise it is
    // wrapped in a COUNT(*) query.
    super(countStarQuery ? sqlString : wrapQuery(sqlString), desc,
        // a null eit leaves the check without an associated table
        eit != null ? DatabaseDependencies.getDatabase().getDataModel().getDBTable(eit) : null,
        consistencyCheckType != null ? consistencyCheckType : ConsistencyCheckType.TC_APPSPECIFICCHECK.get(),
        queryToIdentifyRows);
  }

  /**
   * "select id from t" becomes "SELECT COUNT(*) FROM (select id from t) a". The alias is there
   * because several databases reject an unaliased derived table.
   */
  private static String wrapQuery(String sql) {
    return "SELECT COUNT(*) FROM (" + sql + ") a";
  }

  public boolean isGenerated() {
    return false;
  }
}
