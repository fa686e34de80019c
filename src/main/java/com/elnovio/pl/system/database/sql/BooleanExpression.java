/*
 * Marker for value expressions used as conditions; it adds no methods.
 */
package com.elnovio.pl.system.database.sql;

public interface BooleanExpression extends ValueExpression
{
  
}
