/*
 * Checks that the CSV handler writes a header of the given column names to a file named by its
 * second argument plus .csv, and quotes only the values that need it.
 */
package com.elnovio.pl.system.database.csv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Writes lines to a CSV file and reads the file back.
 */
public class CSVResultSetHandlerTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void quotesValuesHoldingACommaOrAQuote() throws Exception {
    CSVResultSetHandler handler = new CSVResultSetHandler(folder.getRoot().getPath(), "AllQueries", "SQL_ID", "TEXT");
    handler.writeLine("a1", "SELECT a, b FROM t WHERE c = \"x\"");
    handler.writeLine("a2", "SELECT 1");
    handler.close();

    List<String> lines = Files.readAllLines(new File(folder.getRoot(), "AllQueries.csv").toPath(), StandardCharsets.UTF_8);
    // The comma forces quoting of the whole value and each embedded quote is doubled, so c = "x"
    // is written as c = ""x"" inside the outer quotes.
    assertEquals(Arrays.asList("SQL_ID,TEXT",
        "a1,\"SELECT a, b FROM t WHERE c = \"\"x\"\"\"",
        "a2,SELECT 1"), lines);
  }
}
