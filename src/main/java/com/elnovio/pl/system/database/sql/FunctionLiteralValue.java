package com.elnovio.pl.system.database.sql;

/**
* Interface for functions which should be NOT quoted when sql string is constructed
* For example: sysdate() is function so its should NOT be quoted, but ZERO is not a function so we
* have to quote it.
 */
public interface FunctionLiteralValue extends LiteralValue
{
  /**
   * The function text is written out unquoted, unlike other literal values, which are quoted.
   */
  public String getFunction();
}
