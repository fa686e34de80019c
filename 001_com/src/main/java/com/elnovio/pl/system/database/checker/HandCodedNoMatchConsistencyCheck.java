package com.elnovio.pl.system.database.checker;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.typelist.tl.ConsistencyCheckType;

import gw.entity.IEntityType;

/**
 * Provides NoMatchConsistencyCheck the ability to be Hand coded
 */
public class HandCodedNoMatchConsistencyCheck extends NoMatchConsistencyCheck {

  /**
   * Constructs the a HandCodedNoMatchConsistencyCheck.
   *
   * @param sqlString - actual sql code to run
   * @param desc - description of the check
   * @param eit - entity intrinsic type the consistency check applies to in the event of a failure, may be null.
   * @param consistencyCheckType - Type of the consistency check being run, defaults to APPSPECIFICCHECK if null
   * @param countStarQuery - if true SQL query has already been formatted correctly
   *   i.e. select count(*) from ...
   *   otherwise wrap the sql query into a select count(*) from (query
   *   i.e. select count(*) from (select * from ...)
   * @param queryToIdentifyRows - a SQL query optionally used to identify rows violating the check,
   *        null if not applicable or not provided.
   */
  public HandCodedNoMatchConsistencyCheck(String sqlString, String desc,
                                          IEntityType eit, ConsistencyCheckType consistencyCheckType, boolean countStarQuery,
                                          String queryToIdentifyRows) {
    // Queries that are not already COUNT(*) are wrapped, so the check always reads a single count.
    // A null entity type gives no table, and a null check type defaults to APPSPECIFICCHECK.
    super(countStarQuery ? sqlString : wrapQuery(sqlString), desc, eit != null ?
        DatabaseDependencies.getDatabase().getDataModel().getDBTable(eit) : null,
        consistencyCheckType != null ? consistencyCheckType : ConsistencyCheckType.TC_APPSPECIFICCHECK.get(), queryToIdentifyRows);
  }

  /**
   * For example, "SELECT id FROM t" becomes "SELECT COUNT(*) FROM (SELECT id FROM t) a". The alias
   * is there because many databases require a derived table to be named.
   */
  private static String wrapQuery(String sql) {
    // wrap the query and auto assign an alias for the resulting table
    return "SELECT COUNT(*) FROM (" + sql + ") a";
  }

  @Override
  public boolean isGenerated() {
    // This is a hand-coded check, which by definition is not itself generated
    return false;
  }
}
