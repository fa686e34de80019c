/*
 * Describes a serializable query result whose row and element types are both T. It adds key
 * iteration, optionally in batches of a given size. It also adds list, cache-control and
 * intrinsic-type access, which are hidden from Gosu.
 */
package gw.api.database;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IType;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * Result from a query for beans.
 */
@PublishInGosu
public interface IQueryBeanResult<T extends Bean> extends Serializable, IQueryResult<T, T> {
  @Scriptable
  public Iterator<Key> keyIterator();

  @Scriptable
  public Iterator<Key> keyIterator(int batchSize);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public List getResultsAsList();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setCacheControl(BeanCacheControl cacheControl);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IType getIntrinsicType();
}
