/*
 * Holds a fixed alias string, writing it alone or as alias.column; equality follows the alias
 * string.
 */
package com.elnovio.pl.system.database.upgrade;

import java.util.Objects;

/**
 * An easy way to convert the {@code String tableAlias} into a {@code TableAliasSupplier}.
 */
class ConstantTableAliasSupplier implements TableAliasSupplier {
  private final String _tableAlias;

  ConstantTableAliasSupplier(String tableAlias) {
    _tableAlias = tableAlias;
  }

  @Override
  public void appendTableAlias(StringBuilder sql) {
    sql.append(_tableAlias);
  }

  @Override
  public void appendTableAliasAndColumn(StringBuilder sql, String column) {
    // Alias "t1" with column "ID" gives "t1.ID".
    sql.append(_tableAlias).append(".").append(column);
  }

  @Override
  public String toString() {
    // Throws so the alias is never joined into SQL through string concatenation; callers must
    // write it with the append methods.
    throw new IllegalStateException("Do not use toString() on the supplier; instead call one of the append methods");
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ConstantTableAliasSupplier that = (ConstantTableAliasSupplier) o;
    // Objects.equals lets two suppliers with null aliases compare as equal.
    return Objects.equals(_tableAlias, that._tableAlias);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_tableAlias);
  }
}
