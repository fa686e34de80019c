/*
 * Renders a SqlStatement as its SQL text, followed on a new line by its values when it has any.
 */
package com.elnovio.pl.system.transaction;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class SqlStatementFormatter {
  @NotNull
  static String formatSqlStatement(@NotNull String valuesLinePrefix,
                                   @NotNull SqlStatement sqlStatement,
                                   boolean showAllSqlValues,
                                   @NotNull SqlValuesFormatter sqlValuesFormatter) {
    final List<?> sqlValues = sqlStatement.values();
    if (sqlValues.isEmpty()) {
      return sqlStatement.text();
    }
    // The prefix begins each line of values, so the two spaces passed by toString indent every row
    // under the SQL text.
    final String formattedValues = sqlValuesFormatter.formatSqlValues(valuesLinePrefix, sqlValues, showAllSqlValues);
    return sqlStatement.text() + '\n' + formattedValues;
  }
}
