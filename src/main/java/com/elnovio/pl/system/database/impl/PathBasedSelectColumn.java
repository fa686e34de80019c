/*
 * Wraps a bean path string and an alias as a select column, which a query reads back as a
 * QueryColumnBeanPath.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;

import gw.api.database.IQuerySelectColumn;

/**
 * A select column given by a bean path such as "Claim.Amount".
 */
public class PathBasedSelectColumn implements IQuerySelectColumn {
  private final String _columnPath;
  private final String _alias;

  public PathBasedSelectColumn(String columnPath, String alias) {
    _columnPath = columnPath;
    _alias = alias;
  }

  @Override
  public String getAlias() {
    return _alias;
  }

  @Override
  public QueryColumnBeanPath getQueryColumnBeanPath() {
    // A fresh path object is built on each call from the stored path text and alias.
    return new QueryColumnBeanPath(_columnPath, _alias);
  }
}
