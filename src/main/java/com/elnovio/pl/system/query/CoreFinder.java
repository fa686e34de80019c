/*
 * Declares lookups of keyable beans by public ID, by key, or for all instances of an entity type.
 * The single public-ID lookup is a default method built on the set-based lookup, so implementers
 * supply only the batch query.
 */
package com.elnovio.pl.system.query;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.elnovio.pl.system.exim.PublicIdFinder;

import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.List;
import java.util.Set;

public interface CoreFinder<T extends KeyableBean> {

  /**
   * Returns an {@link IQueryBeanResult} representing all instances of the given type. If there are none, an empty
   * result is returned.
   */
  public IQueryBeanResult<T> baseGetAllInstances(IEntityType type);

  /**
   * A null ID returns null without querying. Otherwise the one-element set result is unwrapped:
   * null when nothing matched, and IllegalArgumentException from getOnlyElement if more than one
   * bean came back.
   */
  public default T baseFindByPublicId(IEntityType clazz, String publicId) {
    if (publicId == null) {
      return null;
    }
    ImmutableSet<T> result = baseFindByPublicIds(clazz, ImmutableSet.of(publicId));
    return Iterables.getOnlyElement(result, null);
  }

  public ImmutableSet<T> baseFindByPublicIds(IEntityType type, Set<String> publicIds);

  public T baseFindByPublicIdByPassingCache(IEntityType type, String publicId);

  public List<PublicIdFinder.PublicIdKey> baseFindPublicIdKeys(IEntityType type, String[] publicIds);

  public T baseFindById(Key id, IEntityPropertyInfo column);

}
