/*
 * Holds raw request rows as maps from column name to string value and derives the column list from
 * the keys of the first row.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DmvExecRequests  {

  //----------------------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------------------

  public DmvExecRequests(List<Map<String, String>> rows) {
    _rows = rows;
    // With no rows there is no row to read names from, so the column list is an immutable empty
    // list.
    if (rows.isEmpty()) {
      _columnNames = Collections.emptyList();
    } else {
      // Column names and their order come from the first row's key set alone. Later rows are not
      // checked and may have different keys.
      _columnNames = new ArrayList<String>(_rows.get(0).keySet());
    }
  }

  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  // Implementation
  //----------------------------------------------------------------------------

  public List<String> getColumnNames() {
    return _columnNames;
  }

  //----------------------------------------------------------------------------

  public List<Map<String, String>> getRows() {
    return _rows;
  }

  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  // Member Variables
  //----------------------------------------------------------------------------

  private final List<Map<String, String>> _rows;
  private final List<String> _columnNames;

  //----------------------------------------------------------------------------

}
