/*
 * Lookup contract over entity types: all instances, one row by public ID with or without the
 * global cache, public IDs mapped to keys in bulk, and one row by key on a given column.
 */
package com.elnovio.pl.system.query;

import com.elnovio.pl.system.exim.PublicIdFinder;

import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.List;

public interface CoreFinder<T extends KeyableBean> {
  IQueryBeanResult<T> baseGetAllInstances(IEntityType clazz);

  T baseFindByPublicId(IEntityType clazz, String publicId);

  T baseFindByPublicIdByPassingCache(IEntityType clazz, String publicId);

  List<PublicIdFinder.PublicIdKey> baseFindPublicIdKeys(IEntityType clazz, String[] publicIds);

  T baseFindById(Key id, IEntityPropertyInfo column);
}
