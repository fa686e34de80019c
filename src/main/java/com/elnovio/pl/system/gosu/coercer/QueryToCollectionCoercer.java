/*
 * Presents a query bean result as a Collection view backed by the query. Nothing is copied.
 */
package com.elnovio.pl.system.gosu.coercer;

import gw.api.database.IQueryBeanResult;
import gw.lang.parser.coercers.StandardCoercer;
import gw.lang.reflect.IType;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * Coerces a Query to its query set collection
 */
public class QueryToCollectionCoercer extends StandardCoercer {
  public Object coerceValue(IType typeToCoerceTo, Object value)
  {
    final IQueryBeanResult qp = (IQueryBeanResult) value;
    // AbstractCollection derives contains, toArray and similar methods from iterator and size.
    // Each iteration calls qp.iterator() again, and each size() call calls getCount().
    return new AbstractCollection() {
      public Iterator iterator()
      {
        return qp.iterator();
      }

      public int size()
      {
        return qp.getCount();
      }
    };
  }

  /**
   * This coercion must be written explicitly.
   */
  public boolean isExplicitCoercion()
  {
    return true;
  }

  public static QueryToCollectionCoercer instance()
  {
    return INSTANCE;
  }

  private static final QueryToCollectionCoercer INSTANCE = new QueryToCollectionCoercer();     
}
