/*
 * Combines the public query builder and the internal simple builder into one type, and redeclares
 * joinAgain to return a Table.
 */
package com.elnovio.pl.system.database.query2.impl;

import gw.api.database.IQueryBuilder;
import gw.api.database.Table;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bean;

public interface IQueryBuilderInternal<T extends Bean> extends IQueryBuilder<T>, ISimpleQueryBuilderInternal<T> {
  @Override
  public Table<T> joinAgain(ILinkPropertyInfo linkProperty);
}
