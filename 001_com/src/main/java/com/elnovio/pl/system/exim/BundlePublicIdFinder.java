/*
 * Resolves public ids first against the beans held in an entity bundle, then through a backing
 * finder for anything not found there; the backing finder defaults to an empty finder. Both
 * lookups scan every bean in the bundle in turn, matching on entity type assignability and public
 * id.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BundlePublicIdFinder implements PublicIdFinder {

  private EntityBundle _bundle;
  private PublicIdFinder _backingFinder;

  public BundlePublicIdFinder(EntityBundle bundle) {
    this(bundle, EmptyPublicIdFinder.getFinder());
  }

  public BundlePublicIdFinder(EntityBundle bundle, PublicIdFinder backingFinder) {
    _bundle = bundle;
    _backingFinder = backingFinder;
  }

  public KeyableBean findByPublicId(IEntityType beanClass, String publicId) {

    Iterator i = getBeansFromBundle().iterator();
    while (i.hasNext()) {
      KeyableBean bean = (KeyableBean) i.next();

      // isAssignableFrom lets a lookup by a supertype match beans of any of its subtypes.
      if (beanClass.isAssignableFrom(bean.getEntityIntrinsicType())) {
        // The first match in the bundle's iteration order is returned, and the backing finder is
        // then not consulted.
        if (publicId.equals(bean.getPublicID())){
          return bean;
        }
      }
    }

    return _backingFinder.findByPublicId(beanClass, publicId);
  }

  public List findPublicIdKeys(IEntityType type, String[] publicIds) {
    // Turning the array into a set drops duplicate ids, so each public id yields at most one key
    // from the bundle.
    Set publicIdSet = new HashSet(Arrays.asList(publicIds));
    List publicIdKeys = new ArrayList();
    Iterator i = getBeansFromBundle().iterator();
    while (i.hasNext()) {
      KeyableBean bean = (KeyableBean) i.next();
      if (type.isAssignableFrom(bean.getEntityIntrinsicType())) {
        if (publicIdSet.contains(bean.getPublicID())) {
          publicIdKeys.add(new PublicIdKey(bean.getPublicID(), bean.getId()));
          // Removing the found id leaves only unresolved ids for the backing finder, and stops a
          // second bundle bean with the same id from adding another key.
          publicIdSet.remove(bean.getPublicID());
        }
      }
    }
    if (!publicIdSet.isEmpty()) {
      publicIdKeys.addAll(_backingFinder.findPublicIdKeys(type,
              (String[]) publicIdSet.toArray(new String[0])));
    }
    return publicIdKeys;
  }

  public EntityBundle getBundle() {
    return _bundle;
  }

  /**
   * Both lookups read beans only through this method, so overriding it changes what they search.
   */
  protected Collection getBeansFromBundle() {
    return _bundle.getBeansInBundle();
  }
}
