package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.ComparableUtil;

import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Comparator;

/**
 * Comparator for KeyableBeans.  Can be used to sort KeyableBeans by one or more comparable fields.
 * <p/>
 * Used to produce consistent output to XML ordered by the main fields of the entities being written.
 */
public class KeyableBeanComparator<T> implements Comparator<T> {

  /**
   * Convenience comparator that simply compares KeyableBeans by publicID.
   */
  public static final KeyableBeanComparator PUBLIC_ID_COMPARATOR = new KeyableBeanComparator();

  /**
   * Compared in array order; an empty array leaves only the public id comparison.
   */
  private IEntityPropertyInfo[] _props;

  /**
   * Used for PUBLIC_ID_COMPARATOR, which orders by public id alone.
   */
  protected KeyableBeanComparator() {
    _props = new IEntityPropertyInfo[0];
  }

  public KeyableBeanComparator(IEntityPropertyInfo[] props) {
    ArgCheck.nonNull(props, "props");
    // Checked here so the Comparable casts in compareBeans cannot fail; a non-comparable property
    // throws IllegalArgumentException.
    IType compType = TypeSystem.get(Comparable.class);
    for (IEntityPropertyInfo prop : props) {
      IType type = prop.getFeatureType();
      if(!compType.isAssignableFrom(type)) {
        throw new IllegalArgumentException("All properties passed to constructor of KeyableBeanComparator must implement Comparable.");
      }
    }

    _props = props;
  }

    /**
     * Two non-bean, non-null objects compare as 0, so mixed collections keep only the beans
     * ordered.
     */
    public int compare(T o1, T o2) {
      // Nulls sort first, then KeyableBeans before other objects.
    if ((o1 == null) && (o2 == null)) {
      return 0;
    } else if (o1 == null) {
      return -1;
    } else if (o2 == null) {
      return 1;
    }

    if (o1 instanceof KeyableBean && o2 instanceof KeyableBean) {
      return compareBeans((KeyableBean) o1, (KeyableBean) o2);
    } else if (o1 instanceof KeyableBean) {
      return -1;
    } else if (o2 instanceof KeyableBean) {
      return 1;
    }

    return 0;
  }

  protected int compareBeans(KeyableBean bean1, KeyableBean bean2) {
    for (IEntityPropertyInfo prop : _props) {
      IPropertyAccessor accessor = prop.getAccessor();
      Comparable v1 = (Comparable) accessor.getValue(bean1);
      Comparable v2 = (Comparable) accessor.getValue(bean2);
      int result = ComparableUtil.compare(v1, v2);
      // The first property that differs decides; later properties and the public id are not
      // consulted.
      if (result != 0) {
        return result;
      }
    }
    // Final default compare, basically compares using publicID in case none of the actual fields match
    return ComparableUtil.compare(bean1.getPublicID(), bean2.getPublicID());
  }
}
