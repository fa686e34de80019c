package com.elnovio.pl.system.database.sql;

/**
 * LiteralValue is used to describe literal value.<br>
 * e.g.<br>
 * 5022<br>
 * '5022'
 */
public interface LiteralValue extends ValueExpression
{
}
