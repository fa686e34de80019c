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
 * A utility class for comparing the properties of two KeyableBeans in a given order.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class KeyableBeanComparator<T> implements Comparator<T> {

  /**
   * A comparator that sorts keyable beans according to their public ID.
   */
  public static final KeyableBeanComparator<KeyableBean> PUBLIC_ID_COMPARATOR;

  static {
    // Built with no properties, so beans are ordered by public ID alone.
    PUBLIC_ID_COMPARATOR = new KeyableBeanComparator();
  }

  private final IEntityPropertyInfo[] _props;

  protected KeyableBeanComparator() {
    _props = new IEntityPropertyInfo[0];
  }

  /**
   * Create a new comparator that compares beans based on the specified fields in the passed in order.
   * Note that all of the fields passed in must also implement Comparable otherwise an error is thrown.
   * A comparison will then try to compare a pair of beans based on the values of each field in the list.
   * However, if all fields are equal then the comparison will be based on the publicID instead. This way
   * beans that are equal by the sorting fields will always return the same order relative to each other.
   *
   * @param props The order in which bean properties should be compared, note that all property types
   *              must extend {@link Comparable}.
   */
  public KeyableBeanComparator(IEntityPropertyInfo[] props) {
    ArgCheck.nonNull(props, "props");
    IType compType = TypeSystem.get(Comparable.class);
    for (IEntityPropertyInfo prop : props) {
      IType type = prop.getFeatureType();
      // Checked up front so that the Comparable casts in compareBeans agree with each property's
      // declared type. One bad property rejects the whole array.
      if (!TypeUtil.isNominallyOrStructurallyAssignable(compType, type)) {
        throw new IllegalArgumentException("All properties passed to constructor of KeyableBeanComparator must implement Comparable.");
      }
    }

    // The array is stored, not copied, so changing its contents later changes the sort order.
    _props = props;
  }

  @Override
  public int compare(T o1, T o2) {
    // Nulls sort first, two nulls sort equal.
    if (o1 == null && o2 == null) {
      return 0;
    }

    if (o1 == null) {
      return -1;
    }

    if (o2 == null) {
      return 1;
    }

    if (o1 instanceof KeyableBean && o2 instanceof KeyableBean) {
      // Only compare matching beans.
      return compareBeans((KeyableBean) o1, (KeyableBean) o2);
    } else if (o1 instanceof KeyableBean) {
      // Beans sort before non-beans.
      return -1;
    } else if (o2 instanceof KeyableBean) {
      // Non-beans sort after beans.
      return 1;
    } else {
      // Two non-beans sort equal.
      return 0;
    }
  }

  protected int compareBeans(KeyableBean bean1, KeyableBean bean2) {
    // Properties are compared in array order and the first non-zero result decides.
    for (IEntityPropertyInfo prop : _props) {
      IPropertyAccessor accessor = prop.getAccessor();
      Comparable v1 = (Comparable) accessor.getValue(bean1);
      Comparable v2 = (Comparable) accessor.getValue(bean2);
      int result = ComparableUtil.compare(v1, v2);
      if (result != 0) {
        return result;
      }
    }

    // The public ID breaks ties, so beans equal on every property still get a stable order. They
    // compare 0 only when the public IDs also match.
    return ComparableUtil.compare(bean1.getPublicID(), bean2.getPublicID());
  }

}
