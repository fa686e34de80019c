/*
 * Exercises the dictionary-query handler on in-memory H2 databases. Each test creates a table,
 * inserts rows and runs a query, and every result row goes to readRow. The collected rows are then
 * read back with getResults and looked up by column label and requested Java type. The checks
 * cover case-insensitive labels, conversion of a decimal column to Integer or String, SQL NULL in
 * integer and bigint columns, refusal of an unselected label, and the same reads through a
 * connection wrapped by the logging proxy.
 */
package com.elnovio.pl.system.database.directaccess;

import com.elnovio.pl.system.database.jdbcwrappers.ConnectionDebugHandler;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Reads the rows of a query on an in-memory H2 database through the dictionary-query handler the
 * database accessor uses, and looks the values up by label as its callers do.
 */
public class DictionaryQueryResultSetHandlerH2Test {

  @Test
  public void readsRowsByLabelAndConvertsValues() throws Exception {
    // An unnamed jdbc:h2:mem: database is private to its connection, so the tests share no tables
    // and the data disappears when the connection closes.
    try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:")) {
      connection.createStatement().execute(
          "CREATE TABLE tablestats (tablename VARCHAR(30), numrows DECIMAL(12, 0), analyzed BOOLEAN)");
      try (PreparedStatement insert = connection.prepareStatement("INSERT INTO tablestats VALUES (?, ?, ?)")) {
        insert.setString(1, "cc_claim");
        insert.setBigDecimal(2, new BigDecimal(1500));
        insert.setBoolean(3, true);
        insert.executeUpdate();
        insert.setString(1, "cc_note");
        insert.setBigDecimal(2, BigDecimal.ZERO);
        insert.setBoolean(3, false);
        insert.executeUpdate();
      }

      // The handler builds each collected row with the DictionaryQueryRow constructor passed here.
      DictionaryQueryResultSetHandler<DictionaryQueryRow> handler =
          new DictionaryQueryResultSetHandler<DictionaryQueryRow>(DictionaryQueryRow::new);
      try (PreparedStatement select = connection.prepareStatement(
          "SELECT tablename, numrows, analyzed FROM tablestats WHERE numrows > ? ORDER BY tablename")) {
        // With a threshold of 100, cc_note with 0 rows is filtered out and only cc_claim with 1500
        // reaches the handler, hence a result size of one.
        select.setInt(1, 100);
        try (ResultSet rs = select.executeQuery()) {
          while (rs.next()) {
            handler.readRow(rs);
          }
        }
      }

      List<DictionaryQueryRow> rows = handler.getResults();
      assertEquals(1, rows.size());
      DictionaryQueryRow row = rows.get(0);
      // Labels match regardless of case: TableName, NUMROWS and numrows all find the selected
      // columns.
      assertEquals("cc_claim", row.getColumnValue(String.class, "TableName"));
      // The DECIMAL(12, 0) value 1500 comes back as Integer 1500 here and as the string "1500" on
      // the next line, depending on the requested type.
      assertEquals(Integer.valueOf(1500), row.getColumnValue(Integer.class, "NUMROWS"));
      assertEquals("1500", row.getColumnValue(String.class, "numrows"));
      assertEquals(Boolean.TRUE, row.getColumnValue(Boolean.class, "analyzed"));
      // A label that is absent from the query must throw IllegalStateException. The empty catch
      // marks that as the expected outcome.
      try {
        row.getColumnValue(String.class, "lastanalyzed");
        fail("a label the query does not select must be refused");
      } catch (IllegalStateException expected) {
      }
    }
  }

  @Test
  public void keepsSqlNullOfIntegerAndBigintColumns() throws Exception {
    try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:")) {
      connection.createStatement().execute(
          "CREATE TABLE tablesizes (tablename VARCHAR(30), numindexes INTEGER, toastkb BIGINT)");
      // Both numeric columns hold SQL NULL, which must come back as null rather than the 0 that a
      // plain getInt or getLong returns for NULL.
      connection.createStatement().execute("INSERT INTO tablesizes VALUES ('cc_claim', NULL, NULL)");

      DictionaryQueryResultSetHandler<DictionaryQueryRow> handler =
          new DictionaryQueryResultSetHandler<DictionaryQueryRow>(DictionaryQueryRow::new);
      try (ResultSet rs = connection.createStatement().executeQuery("SELECT tablename, numindexes, toastkb FROM tablesizes")) {
        while (rs.next()) {
          handler.readRow(rs);
        }
      }

      DictionaryQueryRow row = handler.getResults().get(0);
      assertNull(row.getColumnValue(Integer.class, "numindexes"));
      assertNull(row.getColumnValue(Long.class, "toastkb"));
    }
  }

  /**
   * The same reads through the logging connection proxy the connection pools hand out when
   * database debug logging is on.
   */
  @Test
  public void readsRowsThroughTheDebugConnection() throws Exception {
    try (Connection base = DriverManager.getConnection("jdbc:h2:mem:")) {
      // Every Connection method call, including createStatement below, goes through
      // ConnectionDebugHandler before it reaches the H2 connection.
      Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
          new Class[] {Connection.class}, new ConnectionDebugHandler(base, 0));
      Statement statement = connection.createStatement();
      // For DDL, execute returns false, and the statement then has no result set.
      assertFalse(statement.execute("CREATE TABLE tablestats (tablename VARCHAR(30), numrows DECIMAL(12, 0))"));
      assertNull("a statement without rows has no result set", statement.getResultSet());
      statement.execute("INSERT INTO tablestats VALUES ('cc_claim', 1500)");

      DictionaryQueryResultSetHandler<DictionaryQueryRow> handler =
          new DictionaryQueryResultSetHandler<DictionaryQueryRow>(DictionaryQueryRow::new);
      // For a SELECT, execute returns true, and the rows are fetched with getResultSet instead of
      // executeQuery.
      assertTrue(statement.execute("SELECT tablename, numrows FROM tablestats"));
      ResultSet rs = statement.getResultSet();
      while (rs.next()) {
        handler.readRow(rs);
      }
      assertEquals("cc_claim", handler.getResults().get(0).getColumnValue(String.class, "tablename"));
      try {
        // A column the table lacks must surface as a SQLException from executeQuery.
        statement.executeQuery("SELECT lastanalyzed FROM tablestats");
        fail("a column the table does not have must be refused");
      } catch (SQLException expected) {
      }
    }
  }
}
