/*
 * Compares two beans of the same entity type and collects their differences as a flat array of
 * DiffRow objects, all built in the constructor. For each bean pair it first records changed
 * non-array fields. It then matches the elements of each array property by key (the bean id, via
 * getKey) to report added and removed elements, and recurses into elements present on both sides.
 * One visited set of keys is shared across the whole recursion, so no from bean is compared twice
 * and cycles end. The DiffFilter decides which rows are kept and which array properties are
 * followed.
 */
package com.elnovio.pl.system.bundle.diff;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Assert;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Given two Beans of the same intrinsic type, recursively performs difference
 * of their fields and array elements; linked Beans are compared by key.
 */
public class DeepDiff {
  /**
   * Set once in the constructor and never replaced; getDifferencesByBean derives its grouping from
   * it.
   */
  private DiffRow[] _differences;
  /**
   * Null until the first getDifferencesByBean call, then reused on later calls.
   */
  private DiffRowsByBean _differencesByBean;

  public DeepDiff(KeyableBean fromBean, KeyableBean toBean, DiffFilter filter, Date effDate) {
    ArgCheck.nonNull(fromBean, "fromBean");
    ArgCheck.nonNull(toBean, "toBean");
    // Each DeepDiff starts with an empty visited set, so separate diffs share no recursion state.
    _differences = calculateDifferences(fromBean, toBean, filter, effDate, new HashSet());
  }

  /**
   * Single notion of identity used for cycle detection, array element matching, link comparison
   * and grouping; a subclass overriding it changes all four.
   */
  protected Object getKey(KeyableBean bean) {
    return bean.getId();
  }

  public DiffRow[] getDifferences() {
    return _differences;
  }

  public DiffRowsByBean getDifferencesByBean() {
    if (_differencesByBean == null) {
      _differencesByBean = new DiffRowsByBean();
      // Rows keep the order of _differences within each bean's list.
      for (int i = 0; i < _differences.length; i++) {
        Object key = getKey(_differences[i].getFromBean());
        // A null result is treated as no list for this key yet, so the first row for each bean
        // creates it.
        List beanDifferences = _differencesByBean.getAll(key);
        if (beanDifferences == null) {
          beanDifferences = new ArrayList();
          _differencesByBean.put(key, beanDifferences);
        }
        beanDifferences.add(_differences[i]);
      }
    }
    return _differencesByBean;
  }

  private DiffRow[] calculateDifferences(KeyableBean fromBean, KeyableBean toBean, DiffFilter filter, Date effDate, Set visited) {
    // Only the top-level pair is type-checked; nested array elements are recursed into without
    // this assertion.
    assertBothBeansOfSameIntrinsicType(fromBean, toBean);

    // Both beans have been validated to be of the same intrinsic type
    List differences = new ArrayList();
    calculateDifferences(fromBean, toBean, differences, filter, effDate, visited);
    return (DiffRow[]) differences.toArray(new DiffRow[differences.size()]);

  }

  private void calculateDifferences(KeyableBean fromBean,
                                    KeyableBean toBean,
                                    List differences,
                                    DiffFilter filter,
                                    Date effDate, Set visited
                                    ) {
    // The key comes from fromBean only, so a from bean already compared is skipped even if paired
    // with a different to bean.
    Object key = getKey(fromBean);
    // don't visit the same node twice (protection against cycles)
    if (visited.contains(key)) {
      return;
    }
    visited.add(key);

    // Field rows for this bean are added before any array rows and before rows of its nested
    // elements.
    calculateChangedFields(fromBean, toBean, differences, filter, effDate);

    IEntityType entityIntrinsicType = fromBean.getEntityIntrinsicType();
    List arrayProperties = getArrayProperties(entityIntrinsicType);

    for (int i = 0; i<arrayProperties.size(); i++) {
      IArrayPropertyInfo arrayProperty = (IArrayPropertyInfo) arrayProperties.get(i);
      if (filter.includeArrayField(entityIntrinsicType, (IArrayPropInfoInternal) arrayProperty)) {
        calculateArrayDifferences(fromBean, toBean, arrayProperty, differences, filter, effDate, visited);
      }
    }
  }

  private void calculateChangedFields(KeyableBean fromBean, KeyableBean toBean, List differences, DiffFilter filter, Date effDate) {
    Set changedFields = new HashSet();

    // With a null toBean no field rows are produced, only array rows.
    if (toBean != null) {
      Set changed = ThreeWayDiff.getChangedFields(fromBean, toBean, true); // arrays are handled separately in calculateArrayDifferences
      changedFields.addAll(changed);
    }

    for (Iterator iterator = changedFields.iterator(); iterator.hasNext();) {
      IPropertyInfo property = (IPropertyInfo) iterator.next();
      // Link fields are compared by the linked beans' keys rather than by the raw changed-field
      // result.
      if (shouldCreateFieldChangedDiffRow(fromBean, toBean, property)) {
        DiffRow diffRow = new FieldChangedDiffRow(fromBean, toBean, (IEntityPropertyInfo) property, effDate);
        if (filter.includeDiffRow(diffRow)) {
          differences.add(diffRow);
        }
      }
    }
  }

  private boolean shouldCreateFieldChangedDiffRow(KeyableBean fromBean, KeyableBean toBean, IPropertyInfo prop) {
      IEntityPropertyInfo entityProp = (IEntityPropertyInfo) prop;
      if (entityProp.isLink()) {
        KeyableBean bean1 = (KeyableBean) entityProp.getAccessor().getValue(fromBean);
        KeyableBean bean2 = (KeyableBean) entityProp.getAccessor().getValue(toBean);

        // Assert.check takes a message that is null when the condition holds; here at least one
        // side is expected to be non-null.
        Assert.check(bean1 == null && bean2 == null ? "Field \"" + prop + "\" is null in both \"" + fromBean + "\" and \"" + toBean : null);

        // Example: a null link on the from side and a bean with key 5 on the to side gives true;
        // keys 5 and 5 give false even if the linked beans' own fields differ.
        return (bean1 == null) != (bean2 == null) || !getKey(bean1).equals(getKey(bean2));
      }
      else {
        // Array properties get no field row here; calculateArrayDifferences covers them.
        return !entityProp.isArray();
      }
  }

  private List getArrayProperties(IEntityType entityIntrinsicType) {
     List result = new ArrayList();

     // The internal type is needed to iterate its entity properties; only those reporting isArray
     // are kept.
     Iterator<IEntityPropInfoInternal> properties = (((IEntityTypeInternal) entityIntrinsicType).getEntityProperties());
     while (properties.hasNext()) {
       IEntityPropInfoInternal entityPropertyInfo = properties.next();
       if (entityPropertyInfo.isArray())
         result.add(entityPropertyInfo);
     }


     return result;
  }

  private void calculateArrayDifferences(KeyableBean fromBean, KeyableBean toBean, IArrayPropertyInfo arrayProperty,
                                         List differences,
                                         DiffFilter filter,
                                         Date effDate, Set visited) {
    ArgCheck.nonNull(arrayProperty, "arrayProperty");

    // Index 0 holds the from bean's side and index 1 the to bean's side in both arrays.
    KeyableBean[][] arrayContents = new KeyableBean[2][];
    Map[] arrayContentMap = new Map[2];

    for (int i = 0; i < 2; i++ ) {
      KeyableBean bean = (i == 0) ? fromBean : toBean;
      arrayContents[i] = getKeyableBeanList(bean, arrayProperty);

      arrayContentMap[i] = new HashMap();
      for (int j = 0; j < arrayContents[i].length; j++) {
        KeyableBean arrayBean = arrayContents[i][j];
        Object key = getKey(arrayBean);

        // A repeated key replaces the earlier element in the map, and the assertion reports it.
        Object oldVal = arrayContentMap[i].put(key, arrayBean);
        Assert.check(oldVal == null ? null : "Array '" + arrayProperty + "' contains multiple elements with the same key");
      }
    }

    // Added and removed rows for this array come before the rows of any nested element comparison.
    calculateAddedAndRemovedArrayElements(fromBean, arrayProperty, arrayContentMap, differences, filter, effDate);

    // Example: from keys {1,2} and to keys {2,3} give a removed row for 1, an added row for 3, and
    // a recursive diff of the two elements with key 2.
    KeyableBean[] primaryBeanArrayVals = arrayContents[0];
    for (int i = 0; i < primaryBeanArrayVals.length; i++) {
      KeyableBean primaryBeanArrayVal = primaryBeanArrayVals[i];
      Object key = getKey(primaryBeanArrayVal);
      Map secondaryBeanArrayContentMap = arrayContentMap[1];
      KeyableBean secondaryBeanArrayVal = (KeyableBean) secondaryBeanArrayContentMap.get(key);
      if (secondaryBeanArrayVal != null) {
        calculateDifferences(primaryBeanArrayVal, secondaryBeanArrayVal, differences, filter, effDate, visited);
      }
    }
  }

  private static final KeyableBean[] EMPTY_KEYABLE_BEAN_ARRAY = {};

  /**
   * @return a KeyableBean[] of the values of <code>arrayProperty</code> in <code>bean</code>
   */
  private KeyableBean[] getKeyableBeanList(KeyableBean bean, IArrayPropertyInfo arrayProperty) {
    // A null bean counts as an empty array, so every element on the other side becomes an added or
    // removed row.
    if (bean == null) {
      return EMPTY_KEYABLE_BEAN_ARRAY;
    }

    Object value = arrayProperty.getAccessor().getValue(bean);
    // The accessor value may be a Collection, null, a single bean or an array; each is turned into
    // a KeyableBean[].
    if (value instanceof Collection) {
      Collection collection = (Collection)value;
      value = collection.toArray(new KeyableBean[collection.size()]);
    } else if (value == null) {
      return EMPTY_KEYABLE_BEAN_ARRAY;
    } else if (value instanceof KeyableBean) {
      return new KeyableBean[] {(KeyableBean) value};
    }

    // Any other non-null value is cast as an array.
    return (KeyableBean[]) value;
  }

  private void calculateAddedAndRemovedArrayElements(KeyableBean fromBean,
                                                     IArrayPropertyInfo arrayProperty,
                                                     Map[] arrayContentMap,
                                                     List differences,
                                                     DiffFilter filter, Date effDate) {
    Assert.check(arrayContentMap.length == 2 ? null : "arrayContentMapPerBean is wrong length");
    Map fromArrayContentMap = arrayContentMap[0];
    Map toArrayContentMap = arrayContentMap[1];
    // A copy, so removing matched keys leaves only added keys without touching the map's own key
    // set.
    Set toKeys = new HashSet(toArrayContentMap.keySet());
    for (Iterator it = fromArrayContentMap.keySet().iterator(); it.hasNext();) {
      Object key = it.next();
      // remove returns false when the key is absent on the to side, which marks the element as
      // removed.
      if (!toKeys.remove(key)) {
        KeyableBean removedBean = (KeyableBean) fromArrayContentMap.get(key);
        DiffRow diffRow = new RemovedDiffRow(fromBean, arrayProperty, effDate, removedBean);
        if (filter.includeDiffRow(diffRow)) {
          differences.add(diffRow);
        }
      }
    }
    // After the loop, the keys left are those found only on the to side.
    for (Iterator it = toKeys.iterator(); it.hasNext();) {
      Object key = it.next();
      KeyableBean addedBean = (KeyableBean) toArrayContentMap.get(key);
      // The row's from bean is the array owner, not the added element.
      DiffRow diffRow = new AddedDiffRow(fromBean, arrayProperty, effDate, addedBean);
      if (filter.includeDiffRow(diffRow)) {
        differences.add(diffRow);
      }
    }
  }
  private void assertBothBeansOfSameIntrinsicType(KeyableBean fromBean, KeyableBean toBean) {
    IEntityType fromBeanType = fromBean.getEntityIntrinsicType();
    IEntityType toBeanType = toBean.getEntityIntrinsicType();

    // The message is built only when the two entity types differ.
    Assert.check(fromBeanType.equals(toBeanType) ? null :
      fromBeanType.getName() + " cannot be diff'ed with secondary bean of type " + toBeanType.getName());
  }
}
