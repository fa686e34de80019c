/*
 * Turns a hand-written SQL query that selects non-matching rows into an integrity check. The query
 * is wrapped as a FROM-clause subquery and passed to LoaderSQLIntegrityCheck with a localized
 * description and an error type. The row-number and LUWID select-list values are the SQL null
 * literal for those LoadErrorRow column types.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import entity.LoadErrorRow;

import gw.api.locale.DisplayKey;
import gw.datatype.IDataType;

import typekey.LoadErrorType;

/**
 * An integrity check built from a hand-coded SQL query that selects the non-matching rows.
 */
public class LoaderHandCodedSQLValidation extends LoaderSQLIntegrityCheck {
  private String _query;
  private String _description;

  public LoaderHandCodedSQLValidation(DBStagingTable stagingTable, String noMatchQuery, String description, LoadErrorType loadErrorType) {
    // A null loadErrorType falls back to TC_NOMATCHLVQUERY.
    super(stagingTable, wrapQueryInFrom(noMatchQuery), DisplayKey.get("Java.DBCheck.HandCoded", description),
          loadErrorType != null ? loadErrorType : LoadErrorType.TC_NOMATCHLVQUERY.get());
    // The unwrapped query is kept separately; getWrappedQuery reads the compound check's query,
    // which setWrappedQuery may have replaced.
    _query = noMatchQuery;
    _description = description;
  }

  public String getQuery() {
    return _query;
  }

  @Override
  public String getWrappedQuery() {
    return getCompoundIntegrityCheck().getIntegrityCheckQuery();
  }

  @Override
  public String getDescription() {
    return _description;
  }

  @Override
  public String getWrappedDescription() {
    return DisplayKey.get("Java.DBCheck.HandCoded", _description);
  }

  @Override
  protected String getRowNumberColumnValueForSelectList() {
    IDataType adt = DBColumnMetadata.getColumn(LoadErrorRow.ROWNUMBER_PROP.get()).getDataType();
    return adt.asPersistentDataType().toSqlLiteral(null);
  }

  @Override
  protected String getLUWIDColumnValueForSelectList() {
    IDataType adt = DBColumnMetadata.getColumn(LoadErrorRow.LUWID_PROP.get()).getDataType();
    return adt.asPersistentDataType().toSqlLiteral(null);
  }

  @Override
  public void setWrappedQuery(String newWrappedQuery) {
    _compoundIntegrityCheck.setIntegrityCheckQuery(newWrappedQuery);
  }

  private static String wrapQueryInFrom(String sql) {
    // Example: "SELECT id FROM t" becomes " FROM (SELECT id FROM t) hcsql"; the leading space
    // separates it from whatever text comes before it.
    return " FROM (" + sql + ") hcsql";
  }
}
