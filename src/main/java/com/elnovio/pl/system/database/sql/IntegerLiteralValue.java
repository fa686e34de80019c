package com.elnovio.pl.system.database.sql;

/**
 * IntegerLiteralValue represents integer literal value<br>
 * e.g. 5022
 */
public interface IntegerLiteralValue extends LiteralValue
{
  /**
   * Int-typed, so values outside the 32-bit range cannot be held here.
   */
  public int getIntValue();
}
