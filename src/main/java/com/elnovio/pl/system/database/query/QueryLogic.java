/*
 * Connectors that combine conditions; each constant appends its keyword padded with a space on
 * both sides, so it sits between two expressions.
 */
package com.elnovio.pl.system.database.query;

enum QueryLogic {
  AND {
    public SqlStringBuilder append(SqlStringBuilder buffer) {
      return buffer.append(" AND ");
    }
  },
  OR {
    public SqlStringBuilder append(SqlStringBuilder buffer) {
      return buffer.append(" OR ");
    }
  };

  public abstract SqlStringBuilder append(SqlStringBuilder buffer);
}
