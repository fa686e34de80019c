package com.elnovio.pl.system.database.upgrade.info;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a database parameter set from its profiler frames: the name, the headers, then the rows,
 * each opened with newRow and filled with addColValue.
 */
final class UpgradeDatabaseParameterSetBuilder {
  private String _name;
  private final List<String> _headers = new ArrayList<>();
  private final List<List<String>> _rows = new ArrayList<>();

  UpgradeDatabaseParameterSetBuilder withName(String name) {
    _name = name;
    return this;
  }

  void addHeader(String header) {
    _headers.add(header);
  }

  void newRow() {
    _rows.add(new ArrayList<>());
  }

  /** Adds a value to the row opened last; newRow must have been called first. */
  void addColValue(String value) {
    _rows.get(_rows.size() - 1).add(value);
  }

  UpgradeDatabaseParameterSet build() {
    return new UpgradeDatabaseParameterSet(_name, _headers, _rows);
  }
}
