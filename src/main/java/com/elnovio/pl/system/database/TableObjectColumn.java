package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.sql.ValueExpression;

import gw.entity.IEntityPropertyInfo;

import java.io.Serializable;

/**
 * A column of a {@link TableObject} in a query.
 */
public interface TableObjectColumn extends Serializable
{
  /**
   * Implementations are Serializable, so each field must be serializable or marked transient.
   */
  public String getPropertyName();

  public ValueExpression getValueExpression();

  public TableObject getTableObject();
  
  public IEntityPropertyInfo getProperty();
}
