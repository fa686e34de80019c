package com.elnovio.pl.system.database.impl;

public interface TableAliasStore
{
  /**
   * Alias for the table being used in the generated query.
   */
  String getAlias();

  /**
   * The override for the alias if one is being used.  If none is needed, then this
   * value is null.
   */
  String getAliasOverride();

  /**
   * TableAliasGenerator overwrites this on each generation pass.
   */
  void setAlias( String alias );

  void setAliasOverride( String overrideAlias );
}
