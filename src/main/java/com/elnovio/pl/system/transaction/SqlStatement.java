/*
 * Holds one SQL statement's text with the list of values bound to it, both fixed at construction
 * and kept as given; toString renders it for debugging with all values shown.
 */
package com.elnovio.pl.system.transaction;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class SqlStatement {
  /**
   * No extra type names are needed here because toString always asks for every value to be shown.
   */
  private static final SqlValuesFormatter DEBUG_SQL_VALUES_FORMATTER =
      new SqlValuesFormatter(Collections.<String>emptySet());

  @NotNull
  private final String _text;

  @NotNull
  private final List<?> _values;

  SqlStatement(@NotNull String text) {
    this(text, Collections.<String>emptyList());
  }

  SqlStatement(@NotNull String text, @NotNull List<?> values) {
    _text = text;
    _values = values;
  }

  @NotNull
  String text() { return _text; }

  public boolean hasValues() {
    return !_values.isEmpty();
  }

  @NotNull
  List<?> values() { return _values; }

  @Override
  @Deprecated
  public String toString() {
    return "SqlStatement{" +
        SqlStatementFormatter.formatSqlStatement("  ", this, true, DEBUG_SQL_VALUES_FORMATTER) +
        "}";
  }
}
