/*
 * Describes a select column whose value is a database function applied to the column at a bean
 * path, under an alias the caller chooses.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.query.impl.DBFunctionImpl;

import gw.api.database.IQuerySelectColumn;

/**
 * A select column given by a database function over the column at a bean path.
 */
public class FunctionBasedSelectColumn implements IQuerySelectColumn {
  private final DBFunctionImpl _function;
  private final String _path;
  private final String _alias;

  public FunctionBasedSelectColumn(DBFunctionImpl function, String path, String alias) {
    _function = function;
    _path = path;
    _alias = alias;
  }

  @Override
  public String getAlias() {
    return _alias;
  }

  @Override
  public QueryColumnBeanPath getQueryColumnBeanPath() {
    // A new path object is built on each call from the function's SQL function, the path and the
    // alias; nothing is cached.
    return new QueryColumnBeanPath(_function.getSQLFunction(), _path, _alias);
  }
}
