/*
 * Orders beans by a per-type rank that subclasses register, so a list sorted with it is validated
 * type by type.
 */
package com.elnovio.pl.system.bundle.validation;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.util.StaticInt;

import gw.entity.IEntityType;
import gw.util.concurrent.LazyVar;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractValidatableBeanComparator implements Comparator {

  // This will be created lazily
  private LazyVar<Map<IEntityType, Integer>> _beanOrderMap = new LazyVar<Map<IEntityType, Integer>>() {
    // Runs on the first compare, so registerTypes is called once per comparator.
    protected Map<IEntityType, Integer> init() {
      // Types registered earlier get lower numbers and so are validated first.
      Map<IEntityType, Integer> beanOrderMap = new HashMap<>();
      registerTypes(beanOrderMap);
      return beanOrderMap;
    }
  };

  protected abstract void registerTypes(Map<IEntityType, Integer> beanOrderMap);

  /**
   * Allows subclass to register types in order.
   */
  protected void registerType(Map<IEntityType, Integer> beanOrderMap, IEntityType type) {
    // The rank is the map size before the put, so the first type gets 0 and the second 1.
    beanOrderMap.put(type, StaticInt.get(beanOrderMap.size()));
  }

  public int compare(Object o1, Object o2) {
    Bean b1 = (Bean) o1;
    Bean b2 = (Bean) o2;

    return getTypeNumber(b1).compareTo(getTypeNumber(b2));
  }

  private Integer getTypeNumber(Bean pBean) {
    // Looks up the bean's root type, so subtypes share their root's rank. Unregistered types get
    // 4000, placing them after any registered ones while fewer than 4000 are registered.
    Integer order = _beanOrderMap.get().get(pBean.getEntityIntrinsicType().getRootType());
    return (order != null ? order : StaticInt.get(4000));
  }
}
