package com.elnovio.pl.system.database.impl;

/*
 *
 * This class is in charge of storing the table alias used for tables and the table alias override (if there is one).
 * The table aliases are used for SQL generated via the QueryBuilder.
 *
 */
public class TableAliasStoreImpl
implements TableAliasStore
{
  private String _alias = null;

  /**
   * Null means no override, so the generator derives the alias from a prefix.
   */
  private String _aliasOverride;

  public TableAliasStoreImpl()
  {
  }

  /**
   * The alias given here lasts only until setAlias is called again; the override starts null.
   */
  public TableAliasStoreImpl( String alias )
  {
    setAlias( alias );
  }

  public String getAlias() {
    return _alias;
  }

  public String getAliasOverride()
  {
    return _aliasOverride;
  }

  public void setAlias( String alias ) {
    _alias = alias;
  }

  public void setAliasOverride( String overrideAlias )
  {
    _aliasOverride = overrideAlias;
  }

}
