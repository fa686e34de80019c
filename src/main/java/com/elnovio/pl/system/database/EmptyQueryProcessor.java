/*
 * Query processor backed by an empty list for the given return type. select keeps the result empty
 * by returning another empty list-backed processor instead of querying the requested columns.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.Bean;

import java.util.Collections;

public class EmptyQueryProcessor<T extends Bean> extends ListQueryProcessor<T> implements DBQueryProcessor<T> {

  public EmptyQueryProcessor(IType type) {
    super(Collections.<T>emptyList(), type);
  }

  @Override
  public IQueryResult<T, QueryRow> select(QueryColumnBeanPath... columns) {
    return new ListQueryProcessor( Collections.<T>emptyList(), getReturnType() );
  }
}
