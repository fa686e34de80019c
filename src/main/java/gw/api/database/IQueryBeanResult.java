/*
 * Adds key iteration, with an optional fetch size, plus cache pre-warming control and the
 * intrinsic type to the generic result, whose row type is the bean type itself.
 */
package gw.api.database;

import gw.lang.PublishInGosu;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.io.Serializable;
import java.util.Iterator;

@PublishInGosu
public interface IQueryBeanResult<T extends Bean> extends Serializable, IQueryResult<T, T> {

  public Iterator<Key> keyIterator();

  public Iterator<Key> keyIterator(int fetchSize);

  /**
   * Controls cache pre-warming for query results.
   */
  public void setCacheControl(BeanCacheControl cacheControl);

  public IType getIntrinsicType();

}
