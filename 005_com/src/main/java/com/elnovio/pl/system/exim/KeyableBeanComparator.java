/*
 * Orders KeyableBeans by a list of Comparable properties in turn and breaks ties by public ID.
 * Nulls sort first, then beans, then other objects, and two non-bean objects compare equal.
 * PUBLIC_ID_COMPARATOR has no properties, so it orders by public ID alone.
 */
package com.elnovio.pl.system.exim;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.ArgCheck;
import gw.pl.util.ComparableUtil;

import java.util.Comparator;

/**
 * Simple comparator for Elnovio KeyableBeans.  Similar to the ComparableComparator in Commons Collections.
 */
public class KeyableBeanComparator<T> implements Comparator<T> {
  /**
   * With an empty property array, compareBeans goes straight to the public ID comparison.
   */
  public static final KeyableBeanComparator<KeyableBean> PUBLIC_ID_COMPARATOR = new KeyableBeanComparator<KeyableBean>();

  private IEntityPropertyInfo[] _props;

  protected KeyableBeanComparator() {
    _props = new IEntityPropertyInfo[0];
  }

  /**
   * Each property type is checked against Comparable up front, which is what lets compareBeans
   * cast property values to Comparable.
   */
  public KeyableBeanComparator(IEntityPropertyInfo[] props) {
    ArgCheck.nonNull(props, "props");
    IType compType = TypeSystem.get(Comparable.class);
    for (IEntityPropertyInfo prop : props) {
      IType type = prop.getFeatureType();
      if (! TypeUtil.isNominallyOrStructurallyAssignable(compType, type)) {
        throw new IllegalArgumentException("All properties passed to constructor of KeyableBeanComparator must implement Comparable.");
      }
    }
    _props = props;
  }

  /**
   * For example, compare(null, bean) is -1 and compare(bean, "x") is -1, which gives the order
   * nulls, beans, other objects.
   */
  public int compare(T o1, T o2) {
    if (o1 == null && o2 == null) {
      return 0;
    } else if (o1 == null) {
      return -1;
    } else if (o2 == null) {
      return 1;
    } else if (o1 instanceof KeyableBean && o2 instanceof KeyableBean) {
      return compareBeans((KeyableBean) o1, (KeyableBean) o2);
    } else if (o1 instanceof KeyableBean) {
      return -1;
    } else if (o2 instanceof KeyableBean) {
      return 1;
    } else {
      return 0;
    }
  }

  protected int compareBeans(KeyableBean bean1, KeyableBean bean2) {
    for (IEntityPropertyInfo prop : _props) {
      IPropertyAccessor accessor = prop.getAccessor();
      Comparable v1 = (Comparable) accessor.getValue(bean1);
      Comparable v2 = (Comparable) accessor.getValue(bean2);
      // The first nonzero result decides: with props [A, B] and equal A values, B decides.
      int result = ComparableUtil.compare(v1, v2);
      if ( result != 0 ) {
        return result;
      }
    }
    // If we've run out of properties to compare, we'll use the public id as a default.  Makes comparisons stable.
    return ComparableUtil.compare(bean1.getPublicID(), bean2.getPublicID());
  }
}
