package com.elnovio.pl.system.database.datamodel.datadistribution;

/**
 * A request to group a table's rows by the values of one or more columns, optionally restricted by a predicate.
 */
public class ValueGroupDistRequest {

  private final String[] _columnNames;
  private final String _predicate;
  private final String _extendedDescription;

  public ValueGroupDistRequest(String[] columnNames, String predicate, String extendedDescription) {
    _columnNames = columnNames;
    _predicate = predicate;
    _extendedDescription = extendedDescription;
  }

  public String[] getColumnNames() {
    return _columnNames;
  }

  public String getPredicate() {
    return _predicate;
  }

  public String getExtendedDescription() {
    return _extendedDescription;
  }
}
