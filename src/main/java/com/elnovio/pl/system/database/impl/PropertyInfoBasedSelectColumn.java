/*
 * Turns one entity property and an alias into a select column, so that a query can select or order
 * by that property.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;

import gw.api.database.IQuerySelectColumn;
import gw.entity.IEntityPropertyInfo;

/**
 * A select column given by one entity property.
 */
public class PropertyInfoBasedSelectColumn implements IQuerySelectColumn {
  private final IEntityPropertyInfo _column;
  private final String _alias;

  public PropertyInfoBasedSelectColumn(IEntityPropertyInfo column, String alias) {
    _column = column;
    _alias = alias;
  }

  @Override
  public String getAlias() {
    return _alias;
  }

  @Override
  public QueryColumnBeanPath getQueryColumnBeanPath() {
    // The path is built directly from the property object rather than from a path string, and a
    // new one is made on each call.
    return new QueryColumnBeanPath(_column, _alias);
  }
}
