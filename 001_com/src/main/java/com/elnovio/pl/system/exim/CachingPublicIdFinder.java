/*
 * Caches public-id-to-key mappings in front of a backing finder, which defaults to an empty
 * finder. Entries come from explicit put calls and from each bean or key the backing finder
 * returns. findPublicIdKeys answers from the map first and asks the backing finder only for the
 * ids still missing. findByPublicId always goes to the backing finder, because the map holds keys
 * rather than beans.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CachingPublicIdFinder implements PublicIdFinder {

  private PublicIdFinder _backingPublicIdFinder;
  /**
   * Maps a PublicIdRef of type and public id to the bean's key; nothing in this class ever removes
   * an entry.
   */
  private Map _idsByPublicIdRef;

  public CachingPublicIdFinder() {
    this(EmptyPublicIdFinder.getFinder());
  }

  public CachingPublicIdFinder(PublicIdFinder backingPublicIdFinder) {
    _backingPublicIdFinder = backingPublicIdFinder;
    _idsByPublicIdRef = new HashMap();
  }

  public void putAll(Collection c) {
    Iterator i = c.iterator();
    while (i.hasNext()) {
      KeyableBean bean = (KeyableBean) i.next();
      put(bean);
    }
  }

  public void put(KeyableBean bean) {
    PublicIdRef ref = new PublicIdRef(bean.getEntityIntrinsicType(), bean.getPublicID());
    _idsByPublicIdRef.put(ref, bean.getId());
  }

  public void put(PublicIdKey publicIdKey) {
    // The type is taken from the key itself, not from the type a caller searched with.
    PublicIdRef ref = new PublicIdRef(publicIdKey.getId().getType(), publicIdKey.getPublicId());
    _idsByPublicIdRef.put(ref, publicIdKey.getId());
  }

  public Key getId(PublicIdRef ref) {
    Key cachedId = (Key) _idsByPublicIdRef.get(ref);
    return cachedId;
  }

  public KeyableBean findByPublicId(IEntityType type, String publicId) {
    // Only non-null results are cached, so a miss is asked of the backing finder again on the next
    // call.
    KeyableBean bean = _backingPublicIdFinder.findByPublicId(type, publicId);
    if (bean != null) {
      put(bean);
    }
    return bean;
  }

  public List findPublicIdKeys(IEntityType type, String[] publicIds) {
    List publicIdKeys = new ArrayList();
    // The set tracks ids still unresolved. For input ["a","a"] with "a" cached, "a" is added to
    // the result twice; with "a" uncached, the backing finder is asked for it once.
    Set publicIdSet = new HashSet(Arrays.asList(publicIds));
    for (int i = 0; i < publicIds.length; i++) {
      String publicId = publicIds[i];
      PublicIdRef ref = new PublicIdRef(type, publicId);
      Key id = getId(ref);
      if (id != null) {
        publicIdKeys.add(new PublicIdKey(publicId, id));
        publicIdSet.remove(publicId);
      }
    }

    if (!publicIdSet.isEmpty()) {
      List loadedPublicIdKeys = _backingPublicIdFinder.findPublicIdKeys(type,
              (String[]) publicIdSet.toArray(new String[0]));

      for (int i = 0; i < loadedPublicIdKeys.size(); i++) {
        PublicIdKey publicIdKey = (PublicIdKey) loadedPublicIdKeys.get(i);
        put(publicIdKey);
        publicIdKeys.add(publicIdKey);
      }
    }

    return publicIdKeys;
  }
}
