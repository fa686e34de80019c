/*
 * Holds one SQL check definition: the query text, its description, two flags describing the
 * query's shape, the consistency-check and load-error types, the target entity type and a query
 * for finding offending rows. There are no setters, and nothing is validated, so nulls pass
 * through as given. StagingCheckerSQLBuilder and StandardCheckerSQLBuilder read it through the
 * getters to build loader integrity checks or hand-coded consistency checks.
 */
package com.elnovio.pl.system.database.checker;

import gw.entity.IEntityType;

import typekey.ConsistencyCheckType;
import typekey.LoadErrorType;

/**
 * Class that holds enough info to create DBConsistency and LoaderSQLIntegrityCheck records.
 */
public class SQLCheck {
  private String _sql;
  private String _desc;
  /**
   * StagingCheckerSQLBuilder.addCheck uses this flag to choose between a
   * LoaderHandCodedSQLValidation and a plain LoaderSQLIntegrityCheck.
   */
  private boolean _includesSelectClause;
  private boolean _countStarQuery;
  private ConsistencyCheckType _consistencyCheckType;
  private LoadErrorType _loadErrorType;
  private IEntityType _entityIntrinsicType;
  private String _queryToIdentifyRows;

  /**
   * Sets includesSelectClause to true, so checks built this way become hand-coded validations on
   * the staging path.
   */
  public SQLCheck( String sql, String desc, boolean countStarQuery,
                   ConsistencyCheckType consistencyCheckType,
                   LoadErrorType loadErrorType,
                   IEntityType entityIntrinsicType,
                   String queryToIdentifyRows) {
    this( sql, desc, true, countStarQuery, consistencyCheckType, loadErrorType,
          entityIntrinsicType, queryToIdentifyRows);
  }

  public SQLCheck( String sql, String desc, boolean includesSelectClause, boolean countStarQuery,
                   ConsistencyCheckType consistencyCheckType,
                   LoadErrorType loadErrorType,
                   IEntityType entityIntrinsicType,
                   String queryToIdentifyRows) {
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
