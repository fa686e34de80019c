/*
 * Factory for TableAliasSupplier instances: none() returns one shared supplier that writes no
 * alias and bare column names, and of() wraps a non-empty alias.
 */
package com.elnovio.pl.system.database.upgrade;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

interface TableAliasSuppliers
{
  static TableAliasSupplier none() {
    return NONE_TABLE_ALIAS_SUPPLIER_SINGLETON;
  }
  
  static TableAliasSupplier of(String tableAlias) {
    // Guava's checkArgument throws IllegalArgumentException for a null or empty alias.
    Preconditions.checkArgument(!Strings.isNullOrEmpty(tableAlias));
    return new ConstantTableAliasSupplier(tableAlias);
  }
  
  static final TableAliasSupplier NONE_TABLE_ALIAS_SUPPLIER_SINGLETON = new TableAliasSupplier() {
    @Override
    public void appendTableAlias(StringBuilder sql)
    {
    }

    @Override
    public void appendTableAliasAndColumn(StringBuilder sql, String column)
    {
      sql.append(column);
    }

    @Override
    public String toString()
    {
      // Any string concatenation or logging of this supplier therefore fails at runtime.
      throw new IllegalStateException("Do not use toString() on the supplier; instead call one of the append methods");
    }

    // Hashing and equality stay identity-based from Object, so the singleton equals only itself.
    @Override
    public int hashCode()
    {
      return super.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
      return super.equals(obj);
    }
  };
}
