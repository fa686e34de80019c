package com.elnovio.pl.system.bundle.diff;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.NeverPersistedBundle;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IEntityPropertyInfo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.iterators.FilterIterator;

/**
 * Computes the union of three-way changes against an original bean.
 */
public class ThreeWayDiff
{

  /**
   * Both sets hold property infos. They are computed once in the constructor and are not refreshed
   * if the beans change later.
   */
  private Set _diffFieldsBetweenChangedAndAncestor;
  private Set _diffFieldsBetweenCurrentAndAncestor;
  private KeyableBean _ancestor;
  private KeyableBean _changedBean;
  private KeyableBean _currentBean;

  /**
   * Takes two beans; the former representing the in-memory bean with the desired changes 
   * and the latter representing the potentially changed database version.  The API 
   * finds the field level conflicts against the ancestor and the desired bean (Delta D1)
   * and the current database bean with the ancestor (Delta D2).  Tools exist to merge 
   * these later on.
   */
  public ThreeWayDiff(KeyableBean changedBean, KeyableBean currentBean)
  {
    _changedBean = changedBean;
    _currentBean = currentBean;
    
    // The two sets are not built alike. This one uses the bean's own change tracking, including
    // owned arrays, while current-versus-ancestor compares only column fields.
    _diffFieldsBetweenChangedAndAncestor = changedBean.getChangedFieldsIncludingOwnedArrays();
    _ancestor = (KeyableBean) changedBean.getOriginalVersion();
    _diffFieldsBetweenCurrentAndAncestor = getChangedFields(_ancestor, currentBean);
  }

  public Set getDiffFieldsBetweenChangedAndAncestor()
  {
    return _diffFieldsBetweenChangedAndAncestor;
  }

  public Set getDiffFieldsBetweenCurrentAndAncestor()
  {
    return _diffFieldsBetweenCurrentAndAncestor;
  }

  public KeyableBean getAncestor()
  {
    return _ancestor;
  }

  public KeyableBean getChangedBean()
  {
    return _changedBean;
  }

  public KeyableBean getCurrentBean()
  {
    return _currentBean;
  }

  /**
   * Returns true if there are any field-level differences among
   * the three beans provided where the 2nd changed version differs
   * from the ancestor and the current version of the database 
   * differs from ancestor.
   * @param ignoreFields a <tt>Set</tt> of fields to ignore in the
   * comparison
   */
  public boolean hasMergeConflicts(Set ignoreFields)
  {
    // A fresh set keeps retainAll and removeAll from altering the stored sets. For example,
    // changed {A,B} and current {B,C} with nothing ignored leaves {B}, which counts as a conflict.
    Set conflicts = new HashSet();
    conflicts.addAll(getDiffFieldsBetweenChangedAndAncestor());
    conflicts.retainAll(getDiffFieldsBetweenCurrentAndAncestor());
    conflicts.removeAll(ignoreFields);
    return !conflicts.isEmpty();
  }

  /**
   * Copies fields from the current bean to the changed bean
   * if the field differs between the current bean and the ancestor,
   * except for the fields in <tt>ignoreFields</tt>.
   */
  public void mergeCurrentBeanIntoChangedBean(final Set ignoreFields) throws IllegalStateException
  {
   // Only fields that current changed since the ancestor are copied. Fields changed in both beans
   // take current's value; fields changed only in the changed bean keep their value.
   copyFields(_currentBean, _changedBean, new Predicate() {
      public boolean evaluate(final Object o) {
        return(_diffFieldsBetweenCurrentAndAncestor.contains(o) && !ignoreFields.contains(o));
      }
    });
  }

  static void copyFields(KeyableBean src, KeyableBean dest, Predicate filter)
  {
    // Every property of src's type is offered to the filter, and accepted values are written
    // without comparing them first.
    Iterator i = new FilterIterator(((IEntityTypeInternal) src.getEntityIntrinsicType()).getEntityProperties(), filter);
    while(i.hasNext())
    {
      IEntityPropertyInfo info = (IEntityPropertyInfo) i.next();
      Object value = src.getFieldValue(info);
      dest.setFieldValue(info, value);
    }
  }

  /**
   * Short hand for comparing two beans.  Returns all top
   * level fields that are different between the two
   * beans.  Ignores embedded array changes.  Uses all columns in the DM file.
   */
  public static Set getChangedFields(KeyableBean bean1, KeyableBean bean2)
  {
    return getChangedFields(bean1, bean2, false);
  }
  
  /**
   * Short hand for comparing two beans.  Returns all top
   * level fields that are different between the two
   * beans.  Ignores embedded array changes.
   */
  public static Set getChangedFields(KeyableBean bean1, KeyableBean bean2, boolean ignoreGWDefinedFields)
  {
    // Properties are taken from bean2's type and set on a copy of bean1, so the two types must
    // match.
    if(!bean1.getIntrinsicType().equals(bean2.getIntrinsicType())) throw new IllegalArgumentException("Beans must be of same type");
    if(!bean1.getBundle().isWriteable()) new EntityBundleImpl().add(bean1);  // force bundle on bean so we don't change DM file bundle
    
    // copy bean to compare in a throwaway bundle as values from one bean are artificially set to another
    KeyableBean clone = new NeverPersistedBundle().add(bean1);
    ((BeanProxy)clone).commitAllVersionsAndPushNewVersion();
    
    // now copy fields from the other bean to the copy in the writeable bundle
    copyFields(bean2, clone, new Columns(ignoreGWDefinedFields));
    // The clone was committed before copying, so its changed fields are exactly the columns whose
    // values differ between the two beans.
    return clone.getChangedFieldsIncludingOwnedArrays();
  }

  /**
   * Returns true if the IEntityPropInfo represents a column in the
   * database
   */
  private static class Columns implements Predicate
  {

    private final boolean _ignoreGWDefinedFields;

    public Columns(boolean ignoreGWDefinedFields)
    {
      _ignoreGWDefinedFields = ignoreGWDefinedFields;
    }

    /**
     * Accepts only columns from the DM file that are neither arrays nor virtual links, and skips
     * GW-defined fields when asked to.
     */
    public boolean evaluate(Object o)
    {
      IEntityPropInfoInternal property = (IEntityPropInfoInternal) o;
      boolean ignore = _ignoreGWDefinedFields && property.isGWDefinedField();
      return (!ignore && property.isColumnInDMFile() && !property.isArray() && !(property.isLink() && property.asLink().isVirtual()));
    }
  }
}
