package com.elnovio.pl.system.database.checker;

import com.elnovio.pl.system.typelist.tl.ConsistencyCheckType;
import com.elnovio.pl.system.typelist.tl.LoadErrorType;

import gw.entity.IEntityType;

/**
 * Holds an sql statement and other meta data that is necessary to create a check
 */
public class SQLCheck {
  /**
   * A holder whose values are fixed at construction; there are no setters.
   */
  private String _sql;
  private String _desc;
  /**
   * StagingCheckerSQLBuilder.addCheck uses this to choose the check class:
   * LoaderHandCodedSQLValidation when true, LoaderSQLIntegrityCheck when false.
   */
  private boolean _includesSelectClause;
  private boolean _countStarQuery;
  private ConsistencyCheckType _consistencyCheckType;
  /**
   * May be null; addCheck then uses NOMATCHLVQUERY.
   */
  private LoadErrorType _loadErrorType;
  /**
   * addCheck finds the staging table through this type's DBTable. If no DBTable is found, the
   * check gets a null staging table.
   */
  private IEntityType _entityIntrinsicType;
  private String _queryToIdentifyRows;

  /**
   * Constructs an SQL Check.  Uses the default of includesSelectClause = true.
   *
   * @param sql - sql exactly as needs to be run
   * @param desc - consistency check description
   * @param countStarQuery - if true, SQL query has already been formatted correctly
   *  i.e select count(*) from ...
   *  otherwise it's been formatted as select * from ...
   * @param consistencyCheckType - type of the consistency check being wrapped
   * @param loadErrorType - the load error type for the check being wrapped, if applicable, may be null
   * @param entityIntrinsicType - entity intrinsic type the consistency check applies to in the event of a failure, may be null.
   * @param queryToIdentifyRows - a SQL query optionally used to identify rows violating the check,
   *        null if not applicable or not provided.
   */
  public SQLCheck(String sql, String desc, boolean countStarQuery,
      ConsistencyCheckType consistencyCheckType, LoadErrorType loadErrorType,
      IEntityType entityIntrinsicType, String queryToIdentifyRows) {
    // Delegates with includesSelectClause set to true.
    this(sql, desc, true, countStarQuery, consistencyCheckType,
        loadErrorType, entityIntrinsicType, queryToIdentifyRows);
  }

  /**
   * Constructs an SQL Check.
   * @param sql - sql exactly as needs to be run
   * @param desc - consistency check description
   * @param includesSelectClause - whether the variable sql already includes the select clause or not
   * @param countStarQuery - if true, SQL query has already been formatted correctly
   * i.e select count(*) from ...
   * otherwise it's been formatted as select * from ...
   * @param consistencyCheckType - type of the consistency check being wrapped
   * @param loadErrorType - the load error type for the check being wrapped, if applicable, may be null
   * @param entityIntrinsicType - entity intrinsic type the consistency check applies to in the event of a failure, may be null.
   * @param queryToIdentifyRows - a SQL query optionally used to identify rows violating the check,
   *        null if not applicable or not provided.
   */
  public SQLCheck(String sql, String desc, boolean includesSelectClause,
                  boolean countStarQuery, ConsistencyCheckType consistencyCheckType, LoadErrorType loadErrorType,
                  IEntityType entityIntrinsicType, String queryToIdentifyRows) {
    // Values are stored as given, with no null checks.
    _sql = sql;
    _desc = desc;
    _includesSelectClause = includesSelectClause;
    _countStarQuery = countStarQuery;
    _consistencyCheckType = consistencyCheckType;
    _loadErrorType = loadErrorType;
    _entityIntrinsicType = entityIntrinsicType;
    _queryToIdentifyRows = queryToIdentifyRows;
  }

  public String getSql() {
    return _sql;
  }

  public String getDesc() {
    return _desc;
  }

  public boolean includesSelectClause() {
    return _includesSelectClause;
  }

  public boolean isCountStarQuery() {
    return _countStarQuery;
  }

  public ConsistencyCheckType getConsistencyCheckType() {
    return _consistencyCheckType;
  }

  public LoadErrorType getLoadErrorType() {
    return _loadErrorType;
  }

  public IEntityType getEntityIntrinsicType() {
    return _entityIntrinsicType;
  }

  public String getQueryToIdentifyRows() {
    return _queryToIdentifyRows;
  }
}
