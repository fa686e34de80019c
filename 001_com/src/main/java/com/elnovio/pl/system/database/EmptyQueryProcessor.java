package com.elnovio.pl.system.database;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.lang.reflect.IType;

import java.util.Collections;

/**
 * An empty query processor, one where it is known ahead of time that the result set will have no values.
 */
public class EmptyQueryProcessor<T extends KeyableBean> extends ListQueryProcessor<T> implements DBQueryProcessor<T>
{
  /**
   * Backed by an empty list, so every result from this processor is empty.
   */
  public EmptyQueryProcessor(IType type)
  {
    super(Collections.EMPTY_LIST, type);
  }

  public IQueryResult<T, QueryRow> select(QueryColumnBeanPath... columns)
  {
    // Column selection is ignored. The result is another empty processor of the same intrinsic
    // type.
    return new ListQueryProcessor(Collections.EMPTY_LIST, getIntrinsicType());
  }

}
