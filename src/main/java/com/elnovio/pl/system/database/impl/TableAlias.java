package com.elnovio.pl.system.database.impl;

import java.io.Serializable;

/**
 * We cannot use the base table names in SQL to refer to multiple instances of the same base table.
 * We need to use aliases. This class represents and encapsulates these aliases. This class does not actually represent an alias name.
 * Rather it encapsulates a base table name and alias together along with providing several methods to facilitate the creation
 * and use of aliases.
 */
public class TableAlias
    implements Serializable
{
  private TableAlias()
  {
  }

  public TableAlias(final String baseName, final TableAliasProvider alias)
  {
    _baseName = baseName;
    _alias = alias;
  }

  public TableAlias(final String baseName, final TableAliasProvider alias, final String suffix)
  {
    _baseName = baseName;
    _alias = alias;
    _suffix = suffix;
  }

  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof TableAlias))
    {
      return false;
    }

    final TableAlias tableAlias = (TableAlias) o;

    // Equality and hashCode use the full alias name, suffix included, and the provider's current
    // alias. Changing the provider's alias therefore changes the hash of a stored key.
    if (getAliasName() != null ? !getAliasName().equals(tableAlias.getAliasName()) : tableAlias.getAliasName() != null)
    {
      return false;
    }
    if (getBaseName() != null ? !getBaseName().equals(tableAlias.getBaseName()) : tableAlias.getBaseName() != null)
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    int result = (getBaseName() != null ? getBaseName().hashCode() : 0);
    result = 29 * result + (getAliasName() != null ? getAliasName().hashCode() : 0);
    return result;
  }

  public String toString()
  {
    return getBaseName() + " " + getAliasName();
  }

  public TableAlias deepClone()
  {
    final TableAlias clone = new TableAlias();
    clone._baseName = getBaseName();
    clone._alias = _alias;
    clone._suffix = _suffix;
    
    return clone;
  }

  public String getBaseName()
  {
    return _baseName;
  }

  /**
   * The provider alias plus the suffix, if any: "t1" with suffix "_x" gives "t1_x". The provider
   * must be non-null.
   */
  public String getAliasName()
  {
    return _alias.getAlias() + (_suffix==null ? "" : _suffix);
  }

  /**
   * This writes the same text as getAliasName without building an intermediate String.
   */
  public void appendAliasName(StringBuffer sb)
  {
    sb.append(_alias.getAlias());
    if (_suffix != null)
       sb.append(_suffix);
  }


  private String _baseName;
  private TableAliasProvider _alias;
  private String _suffix;
}
