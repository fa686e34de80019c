/*
 * Enumerates the database kinds the server can run on, maps a configuration value to one of them
 * and answers dialect questions; RAC counts as Oracle for isOracle but keeps its own name and
 * display string.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.server.config.DbConfigType;

/**
 * An enumeration of the supported database types.
 */
public enum DBType
{
  SQL_SERVER,
  ORACLE,
  H2,
  RAC;

  public static DBType getCurrentType()
  {
    return (DatabaseDependencies.getDatabase().getDBType());
  }

  /**
   * Maps each configuration value to its matching constant; an unknown value fails the assertion,
   * or returns null when assertions are disabled.
   */
  public static DBType getType( final DbConfigType configType )
  {
    switch (configType)
    {
      case sqlserver:
        return SQL_SERVER;

      case h2:
        return H2;

      case oracle:
        return ORACLE;

      case rac:
        return RAC;

      default:
        assert (false) : "Database type " + configType.toString() + " not recognized";
        break;
    }
    return null;
  }

  public boolean isOracle()
  {
    return this == ORACLE || this == RAC;
  }

  public boolean isSQLServer()
  {
    return (this == SQL_SERVER);
  }

  public boolean isH2()
  {
    return (this == H2);
  }

  public boolean isRAC()
  {
    return (this == RAC);
  }

  /**
   * Gives display names; RAC is tested before the plain Oracle name because isOracle is true for
   * both.
   */
  @Override
  public String toString()
  {
    if (isSQLServer())
    {
      return "SQLServer";
    }
    else
    {
      if (isOracle())
      {
        if (this == RAC)
        {
          return "RAC";
        }
        return "Oracle";
      }
      else
      {
        if (isH2())
        {
          return "H2";
        }
        else
        {
          throw new IllegalArgumentException("DBType not defined?");
        }
      }
    }
  }
}
