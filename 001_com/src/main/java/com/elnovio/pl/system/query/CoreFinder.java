/*
 * Declares the lookups that fetch entity beans by type, by public ID with or without the global
 * cache, by a batch of public IDs, or by a key compared against a given column.
 */
package com.elnovio.pl.system.query;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.List;

public interface CoreFinder {
  IQueryBeanResult baseGetAllInstances(IEntityType clazz);

  KeyableBean baseFindByPublicId(IEntityType clazz, String publicId);

  KeyableBean baseFindByPublicIdByPassingCache(IEntityType clazz, String publicId);

  List baseFindPublicIdKeys(IEntityType clazz, String[] publicId);

  KeyableBean baseFindById(Key id, IEntityPropertyInfo column);
}
