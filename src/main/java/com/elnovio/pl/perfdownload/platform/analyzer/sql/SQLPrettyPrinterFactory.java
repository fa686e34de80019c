/*
 * Hands out one shared caching SQLinForm printer, created once when the class initialises.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.sql;

public final class SQLPrettyPrinterFactory {
  private static final SQLPrettyPrinter SQL_PRETTY_PRINTER = new CachedSQLInFormPrettyPrinter();
  private SQLPrettyPrinterFactory() {}

  public static SQLPrettyPrinter getSQLPrettyPrinter() {
    return SQL_PRETTY_PRINTER;
  }
}
