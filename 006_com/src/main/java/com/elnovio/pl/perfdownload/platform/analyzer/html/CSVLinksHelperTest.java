/*
 * Checks that switching on a CSV link for an HtmlTable registers that table in the shared
 * CSVLinksHelper registry, keyed by its CSV path relative to the output root. Each test builds a
 * page with one header and one data row per table, calls withLinkToCSV(true), then inspects both
 * the table's CSV name and the registry map. Because the registry is shared state, tearDown clears
 * it after every test.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.util.Map;

import junit.framework.TestCase;

public class CSVLinksHelperTest extends TestCase {
  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
    // Without this reset, tables registered by an earlier test would stay in the shared map and
    // break the exact size checks.
    CSVLinksHelper.reset();
  }

  public void testCSVGeneratedAtRoot() {
    // Given
    final String tableName = "table";
    final HtmlPage page = new HtmlPage(getName());
    final HtmlTable table = page.addTable().withTableName("table");
    table.addHeaderCell().withStringLiteral("A");
    table.addDataRow().addCell().withStringLiteral("a");

    // When
    table.withLinkToCSV(true);

    // Then
    assertEquals("table.csv", table.getCsvName());
    // The key carries any directory of the page, while getCsvName holds only the file name.
    final Map<String, HtmlTable> map = CSVLinksHelper.getHelper().getCSVToPrintByRelativePath();
    assertEquals(1, map.size());
    final Map.Entry<String,HtmlTable> entry = map.entrySet().iterator().next();
    assertEquals("table.csv", entry.getKey());
    assertSame(table, entry.getValue());
  }

  public void testCSVGeneratedBelowRoot() {
    // Given
    String dirName = "somedir";
    final String tableName = "table";
    // Placing the page under "somedir" makes the registry key "somedir/table.csv" even though the
    // CSV name stays "table.csv".
    final HtmlPage page = new HtmlPage(dirName, getName(), getName());
    final HtmlTable table = page.addTable().withTableName("table");
    table.addHeaderCell().withStringLiteral("A");
    table.addDataRow().addCell().withStringLiteral("a");

    // When
    table.withLinkToCSV(true);

    // Then
    assertEquals("table.csv", table.getCsvName());
    final Map<String, HtmlTable> map = CSVLinksHelper.getHelper().getCSVToPrintByRelativePath();
    assertEquals(1, map.size());
    final Map.Entry<String,HtmlTable> entry = map.entrySet().iterator().next();
    assertEquals("somedir/table.csv", entry.getKey());
    assertSame(table, entry.getValue());
  }

  public void testCSVGeneratedWithDuplicateName() {
    // Given
    final String tableName = "table";
    final HtmlPage page = new HtmlPage(getName());
    final HtmlTable table1 = page.addTable().withTableName("table");
    table1.addHeaderCell().withStringLiteral("A");
    table1.addDataRow().addCell().withStringLiteral("a");
    // table1 registers first and claims "table.csv", so table2, with the same table name, receives
    // "table1.csv" instead of replacing it.
    table1.withLinkToCSV(true);
    final HtmlTable table2 = page.addTable().withTableName("table");
    table2.addHeaderCell().withStringLiteral("B");
    table2.addDataRow().addCell().withStringLiteral("b");

    // When
    table2.withLinkToCSV(true);

    // Then
    assertEquals("table.csv", table1.getCsvName());
    assertEquals("table1.csv", table2.getCsvName());
    final Map<String, HtmlTable> map = CSVLinksHelper.getHelper().getCSVToPrintByRelativePath();
    assertEquals(2, map.size());
    assertSame(table1, map.get("table.csv"));
    assertSame(table2, map.get("table1.csv"));
  }
}
