/*
 * Models a named SQL function call together with its list of parameter expressions.
 */
package com.elnovio.pl.system.database.sql;

import java.util.List;

public interface QueryFunction extends ValueExpression
{
  public String getName();
  public List<ValueExpression> getParameters();
}
