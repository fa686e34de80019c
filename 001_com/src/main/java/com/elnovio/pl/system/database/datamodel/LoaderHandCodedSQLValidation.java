/*
 * An integrity check built from a hand-written query that should return no rows. The constructor
 * wraps the query as a derived table in a FROM clause and prefixes the description with fixed text
 * before handing both to the superclass. It keeps the raw query and description for its getters.
 * The wrapped query is read from, and replaced in, the superclass's compound check. The row-number
 * and LUWID select-list entries are null literals of those load-error columns' types.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.staging.LoadErrorRow;
import com.elnovio.pl.system.typelist.tl.LoadErrorType;

import gw.datatype.IDataType;

public class LoaderHandCodedSQLValidation extends LoaderSQLIntegrityCheck {
  /** Raw query, not wrapped ... */
  private String _query;
  private String _description;

  public LoaderHandCodedSQLValidation(final DBStagingTable stagingTable,
                                      final String noMatchQuery,
                                      final String description,
                                      final LoadErrorType loadErrorType) {
    // A null error type falls back to TC_NOMATCHLVQUERY. Example: "SELECT id FROM t" becomes "
    // FROM (SELECT id FROM t) hcsql".
    super(stagingTable, wrapQueryInFrom(noMatchQuery), wrapDescription(description), loadErrorType != null ? loadErrorType : LoadErrorType.TC_NOMATCHLVQUERY.get());

    _query = noMatchQuery;
    _description = description;
  }

  public String getQuery() {
    return _query;
  }

  @Override
  public String getWrappedQuery() {
    // Reads the compound check's current query, so it reflects any later setWrappedQuery call
    // rather than the constructor's wrapping.
    return getCompoundIntegrityCheck().getIntegrityCheckQuery();
  }

  public String getDescription() {
    return _description;
  }

  @Override
  public String getWrappedDescription() {
    return wrapDescription(_description);
  }

  @Override
  protected String getRowNumberColumnValueForSelectList() {
    // Builds the SQL literal for null in the ROWNUMBER column's persistent type, instead of naming
    // a column.
    final IDataType adt = DBColumnMetadata.getColumn(LoadErrorRow.ROWNUMBER_PROP.get()).getDataType();
    return adt.asPersistentDataType().toSqlLiteral(null);
  }

  @Override
  protected String getLUWIDColumnValueForSelectList() {
    final IDataType adt = DBColumnMetadata.getColumn(LoadErrorRow.LUWID_PROP.get()).getDataType();
    return adt.asPersistentDataType().toSqlLiteral(null);
  }

  /**
   * Stored as given, with no FROM wrapping added, so the caller must pass the wrapped form.
   */
  public void setWrappedQuery(final String newWrappedQuery) {
    _compoundIntegrityCheck.setIntegrityCheckQuery(newWrappedQuery);
  }

  private static String wrapDescription(final String description) {
    return "One or more rows returned by query that should return 0 rows.  Specific desc - " + description;
  }

  private static String wrapQueryInFrom(final String sql) {
    return " FROM (" + sql + ") hcsql";
  }
}
