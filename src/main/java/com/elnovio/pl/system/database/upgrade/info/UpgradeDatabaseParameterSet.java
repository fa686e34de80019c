package com.elnovio.pl.system.database.upgrade.info;

import java.util.Collections;
import java.util.List;

/**
 * A named table of database parameters recorded during the upgrade: its column headers and its
 * rows of values, each row in header order.
 */
final class UpgradeDatabaseParameterSet {
  private final String _name;
  private final List<String> _headers;
  private final List<List<String>> _rows;

  UpgradeDatabaseParameterSet(String name, List<String> headers, List<List<String>> rows) {
    _name = name;
    _headers = Collections.unmodifiableList(headers);
    _rows = Collections.unmodifiableList(rows);
  }

  public String getName() {
    return _name;
  }

  public List<String> getHeaders() {
    return _headers;
  }

  public List<List<String>> getRows() {
    return _rows;
  }
}
