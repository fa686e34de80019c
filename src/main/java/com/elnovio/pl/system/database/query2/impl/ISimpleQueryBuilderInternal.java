package com.elnovio.pl.system.database.query2.impl;

import com.elnovio.pl.system.database.TableObject;

import gw.api.database.ISimpleQueryBuilder;
import gw.pl.persistence.core.Bean;

/**
 * Platform-only view of a query builder: the table object of the older query layer behind it.
 */
public interface ISimpleQueryBuilderInternal<T extends Bean> extends ISimpleQueryBuilder<T> {

  public TableObject getOldTableObjectObject();
}
