package com.elnovio.pl.system.bundle.diff;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.NeverPersistedBundle;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.iterators.FilterIterator;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Compares a changed bean and a current bean against the changed bean's original version. Both
 * field sets are computed once in the constructor, so later edits to either bean are not
 * reflected.
 */
public class ThreeWayDiff {
  private Collection<IEntityPropertyInfo> _diffFieldsBetweenChangedAndAncestor;
  private Collection<IEntityPropertyInfo> _diffFieldsBetweenCurrentAndAncestor;
  private KeyableBean _ancestor;
  private KeyableBean _changedBean;
  private KeyableBean _currentBean;

  public ThreeWayDiff(KeyableBean changedBean, KeyableBean currentBean) {
    _changedBean = changedBean;
    _currentBean = currentBean;
    _diffFieldsBetweenChangedAndAncestor = changedBean.getChangedProperties();
    _ancestor = (KeyableBean) changedBean.getOriginalVersion();
    _diffFieldsBetweenCurrentAndAncestor = getChangedFields(_ancestor, currentBean);
  }

  public Collection<IEntityPropertyInfo> getDiffFieldsBetweenChangedAndAncestor() {
    return _diffFieldsBetweenChangedAndAncestor;
  }

  public Collection<IEntityPropertyInfo> getDiffFieldsBetweenCurrentAndAncestor() {
    return _diffFieldsBetweenCurrentAndAncestor;
  }

  public KeyableBean getAncestor() {
    return _ancestor;
  }

  public KeyableBean getChangedBean() {
    return _changedBean;
  }

  public KeyableBean getCurrentBean() {
    return _currentBean;
  }

  /**
   * A conflict is a field changed on both sides that is not in ignoreFields. Example: changed
   * {A,B}, current {B,C} and an empty ignore set give conflicts {B}.
   */
  public boolean hasMergeConflicts(Set ignoreFields) {

    Set conflicts = new HashSet();
    conflicts.addAll(getDiffFieldsBetweenChangedAndAncestor());
    conflicts.retainAll(getDiffFieldsBetweenCurrentAndAncestor());
    conflicts.removeAll(ignoreFields);

    return !conflicts.isEmpty();
  }

  /**
   * Fields changed on both sides take the current bean's value, overwriting the changed bean's
   * edit, unless they are ignored.
   */
  public void mergeCurrentBeanIntoChangedBean(final Set ignoreFields) throws IllegalStateException {

    // Copy the raw values of the fields changed between the ancestor and the current bean

    copyFields(_currentBean, _changedBean, new Predicate() {
      @Override
      public boolean evaluate(Object o) {
        return _diffFieldsBetweenCurrentAndAncestor.contains(o) && !ignoreFields.contains(o);
      }
    });
  }

  /**
   * Copy the raw (not transformed) values of the properties accepted by the filter from a source bean
   * to a bean of the same type.
   *
   * @param src The source bean to copy from.
   * @param dest The destination bean whose fields are overwritten.
   * @param filter The predicate selecting the properties to copy.
   */
  static void copyFields(KeyableBean src, KeyableBean dest, Predicate filter) {
    // Properties come from src's type, so dest must have the same type for every set to apply.
    Iterator i = new FilterIterator(src.getIntrinsicType().getEntityProperties(), filter);
    while (i.hasNext()) {
      IEntityPropertyInfo info = (IEntityPropertyInfo) i.next();
      // The raw value is copied, without transformation.
      Object value = InternalMethods.asKeyableBeanInternal(src).getRawFieldValue(info);

      dest.setFieldValue(info, value);
    }
  }

  /**
   * This method doesn't handle arrays
   *
   * @param bean1 one bean
   * @param bean2 the other bean
   * @return the set of entity properties whose value differs between the two beans
   */
  public static Collection<IEntityPropertyInfo> getChangedFields(KeyableBean bean1, KeyableBean bean2) {
    return getChangedFields(bean1, bean2, false);
  }

  /**
   * This method doesn't handle arrays
   *
   * @param bean1 one bean
   * @param bean2 the other bean
   * @param ignoreGWDefinedFields whether GW-defined fields are left out of the comparison
   * @return the set of entity properties whose value differs between the two beans
   */
  public static Collection<IEntityPropertyInfo> getChangedFields(KeyableBean bean1, KeyableBean bean2, boolean ignoreGWDefinedFields) {
    // copyFields sets src's properties on dest, so the two beans must be of the same type.
    if (!bean1.getIntrinsicType().equals(bean2.getIntrinsicType())) {
      throw new IllegalArgumentException("Beans must be of same type");
    }

    if (bean1.getBundle().isReadOnly()) {
      new EntityBundleImpl().add(bean1);
    }

    KeyableBean clone = new NeverPersistedBundle().add(bean1);

    // commit the clone's versions so only the copied fields show up as changed
    InternalMethods.asBeanInternal(clone).commitAllVersionsAndPushNewVersion();

    // Only the columns accepted by Columns are copied, so arrays and virtual links never appear in
    // the result.
    copyFields(bean2, clone, new Columns(ignoreGWDefinedFields));
    return clone.getChangedProperties();
  }

  /**
   * A predicate accepting the non-array, non-virtual-link columns of an entity.
   */
  private static class Columns implements Predicate {
    private final boolean _ignoreGWDefinedFields;

    public Columns(boolean ignoreGWDefinedFields) {
      _ignoreGWDefinedFields = ignoreGWDefinedFields;
    }

    @Override
    public boolean evaluate(Object o) {
      IEntityPropInfoInternal property = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo)o);
      boolean ignore = _ignoreGWDefinedFields && property.isGWDefinedField();
      // Arrays pass isNonDenormColumnOrArrayOrLink but are excluded right after it. Links are
      // accepted only when they are not virtual.
      return !ignore && property.isNonDenormColumnOrArrayOrLink() && !property.isArray() &&
          (!property.isLink() || !property.asLink().isVirtual());
    }
  }
}
