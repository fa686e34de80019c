package com.elnovio.pl.system.database.sql;

/**
 * StringLiteralValue represents string literal value<br>
 * In case of LIKE clause, this is not a column reference but value only.
 */
public interface StringLiteralValue extends LiteralValue
{
  /**
   * The raw string value; quoting is not part of this interface.
   */
  public String getStringValue();
}
