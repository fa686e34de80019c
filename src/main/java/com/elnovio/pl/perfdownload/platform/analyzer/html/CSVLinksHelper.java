/*
 * Collects HTML tables to export as CSV, one registry per thread, keyed by a unique path under
 * each table's root, and exposes them read-only.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CSVLinksHelper {
  /**
   * Each thread lazily gets its own helper; reset() discards it, so the next getHelper() starts
   * with an empty map.
   */
  private static final ThreadLocal<CSVLinksHelper> INSTANCE = new ThreadLocal<CSVLinksHelper>() {
    @Override
    protected CSVLinksHelper initialValue() {
      return new CSVLinksHelper();
    }
  };

  public static CSVLinksHelper getHelper() {
    return INSTANCE.get();
  }

  public static void reset() {
    INSTANCE.remove();
  }

  private Map<String, HtmlTable> _tablesByName = new HashMap<>();

  private CSVLinksHelper() {
  }

  String addTableToPrintAsCSV(String pathToRoot, HtmlTable table) {
    assert table.getTableName() != null;
    pathToRoot = pathToRoot == null ? "" : pathToRoot;
    String csvName = table.getTableName() + ".csv";
    String path = pathToRoot + csvName;
    int count = 1;
    // A clashing path gets a counter appended, so a second table "t" under "a/" becomes "t1.csv"
    // and a third "t2.csv". Only the file name is returned, not the full path.
    while (_tablesByName.containsKey(path)) {
      csvName = table.getTableName() + count + ".csv";
      path = pathToRoot + csvName;
      count++;
    }
    _tablesByName.put(path, table);
    return csvName;
  }

  public Map<String, HtmlTable> getCSVToPrintByRelativePath() {
    return Collections.unmodifiableMap(_tablesByName);
  }
}
