/*
 * Indexes an entity bundle's beans in a hash map keyed by entity type and public id, so lookups
 * are map reads instead of scans. The map is filled once, at construction. Beans created later
 * must be registered with addBean, and removed beans with removeBean; otherwise lookups do not
 * reflect the change.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CachingBundlePublicIdFinder implements PublicIdFinder {
  private Map _beansByPublicIdCache;

  public CachingBundlePublicIdFinder(EntityBundle bundle) {
    _beansByPublicIdCache = new HashMap();
    Collection beans = bundle.getBeansInBundle();
    Iterator iterator = beans.iterator();
    while (iterator.hasNext()) {
      KeyableBean bean = (KeyableBean) iterator.next();
      addBean(bean);
    }
  }

  public KeyableBean findByPublicId(IEntityType beanClass, String publicId) {
    // A null type returns null without building a key.
    if (beanClass == null)
      return null;

    PublicIdCacheKey key = new PublicIdCacheKey(beanClass, publicId);

    // search the cache for the bean
    return (KeyableBean) _beansByPublicIdCache.get(key);
  }

  public List findPublicIdKeys(IEntityType beanClass, String[] publicIds) {
    List publidIdKeys = new ArrayList();
    for (int i = 0; i < publicIds.length; i++) {
      String publicId = publicIds[i];
      KeyableBean bean = findByPublicId(beanClass, publicId);
      // Ids with no cached bean are left out, so the result can be shorter than the input array.
      if (bean != null) {
        publidIdKeys.add(new PublicIdFinder.PublicIdKey(publicId, bean.getId()));
      }
    }
    return publidIdKeys;
  }

  public void addBean(KeyableBean bean) {
    IEntityType type = bean.getEntityIntrinsicType();
    assert type != null;
    String publicId = bean.getPublicID();
    PublicIdCacheKey key = new PublicIdCacheKey(type, publicId);
    _beansByPublicIdCache.put(key, bean);
  }

  public void removeBean(KeyableBean bean) {
    IEntityType type = bean.getEntityIntrinsicType();
    assert type != null;
    // The key is rebuilt from the bean's current type and public id, which must still be the
    // values used in addBean for the entry to be removed.
    String publicId = bean.getPublicID();
    PublicIdCacheKey key = new PublicIdCacheKey(type, publicId);
    _beansByPublicIdCache.remove(key);
  }
}
