package com.elnovio.pl.system.bundle.diff;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;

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
 * Logic for computing and organizing differences between two given entity graphs.  Each enclosed bean can have both
 * primitive and object properties.  A given field may be changed, added, or removed.
 */
public class DeepDiff {
  /**
   * The differences themselves, expressed simply as an array of difference rows.
   */
  private DiffRow[] _differences;

  /**
   * The differences keyed by primaryBean, suitable for easy UI display.  Lazy-initialized.
   */
  private DiffRowsByBean _differencesByBean;

  /**
   * This key drives the visited set, the grouping by bean and the matching of array elements
   * between the two sides. Beans with equal keys are treated as the same element, so an override
   * changes how the two graphs line up.
   */
  protected Object getKey(KeyableBean bean) {
    return bean.getID();
  }

  /**
   * Constructs a DeepDiff object and prepopulates all the differences.
   * @param fromBean the "from" side of the diff; presumably the "older" bean
   * @param toBean the "to" side of the diff; presumably the "newer" bean
   * @param filter a diff filter implementation
   * @param effDate the effective date for which the difference was calculated.  Can be null.
   */
  public DeepDiff(KeyableBean fromBean, KeyableBean toBean, DiffFilter filter, Date effDate) {
    ArgCheck.nonNull(fromBean, "fromBean");
    ArgCheck.nonNull(toBean, "toBean");

    // A fresh visited set is used per diff. Each from-side bean is walked once, even when the
    // graph reaches it along several paths.
    _differences = calculateDifferences(fromBean, toBean, filter, effDate, new HashSet());
  }

  /**
   * All the differences between the two beans.
   */
  public DiffRow[] getDifferences() {
    return _differences;
  }

  /**
   * All the differences between the two beans, organized by bean (each difference may have a different parent bean).
   */
  public DiffRowsByBean getDifferencesByBean() {
    // Built on the first call from _differences, which is fixed after construction. Within each
    // bean's list, rows keep their original order.
    if (_differencesByBean == null) {
      _differencesByBean = new DiffRowsByBean();

      for (int i = 0; i < _differences.length; i++) {
        Object key = getKey(_differences[i].getFromBean());
        List beanDifferences = _differencesByBean.getAll(key);
        if (beanDifferences == null) {
          // If we don't have a list of differences for the enclosing bean yet, create a new one and store it
          beanDifferences = new ArrayList();
          _differencesByBean.put(key, beanDifferences);
        }
        beanDifferences.add(_differences[i]);
      }
    }

    return _differencesByBean;
  }

  /**
   * Computes the differences between two arbitrary related beans including arrays and sub arrays.  This version of the
   * method verifies that the beans are of the same type.
   * @param fromBean the primary bean for the recursive diff
   * @param toBean the secondary bean for the recursive diff
   * @param filter a filter for whether to display each difference
   * @param effDate the effective date for which the difference was calculated.  Can be null.
   * @param visited the keys of the beans already visited
   * @return the deep difference
   */
  private DiffRow[] calculateDifferences(KeyableBean fromBean, KeyableBean toBean, DiffFilter filter, Date effDate, Set visited) {
    // Only the top-level pair is type-checked; array elements reached by recursion are not
    // checked.
    assertBothBeansOfSameIntrinsicType(fromBean, toBean);

    List differences = new ArrayList();
    calculateDifferences(fromBean, toBean, differences, filter, effDate, visited);

    return (DiffRow[]) differences.toArray(new DiffRow[differences.size()]);
  }

  private void calculateDifferences(KeyableBean fromBean, KeyableBean toBean, List differences, DiffFilter filter,
    Date effDate, Set visited)
  {
    final Object key = getKey(fromBean);

    // Visited is keyed on the from side only. A bean reached twice yields its rows only the first
    // time.
    if (!visited.contains(key)) {
      visited.add(key);

      // A bean's own field rows are added before those of its array children.
      calculateChangedFields(fromBean, toBean, differences, filter, effDate);

      IEntityType entityIntrinsicType = fromBean.getIntrinsicType();
      List<IEntityPropInfoInternal> arrayProperties = getArrayProperties(entityIntrinsicType);

      for (int i = 0; i < arrayProperties.size(); i++) {
        IArrayPropertyInfo arrayProperty = (IArrayPropertyInfo) arrayProperties.get(i);

        if (filter.includeArrayField(entityIntrinsicType, arrayProperty)) {
          calculateArrayDifferences(fromBean, toBean, arrayProperty, differences, filter, effDate, visited);
        }
      }
    }
  }

  private void calculateChangedFields(KeyableBean fromBean, KeyableBean toBean, List differences, DiffFilter filter, Date effDate) {
    // Calculate all the changed fields, including both object fields and primitives and add them to the differences list
    final Set<IEntityPropertyInfo> changedFields = new HashSet<IEntityPropertyInfo>();
    // With a null toBean, no field rows are produced.
    if (toBean != null) {
      Collection<IEntityPropertyInfo> changed = ThreeWayDiff.getChangedFields(fromBean, toBean, true);
      changedFields.addAll(changed);
    }

    for (IEntityPropertyInfo property : changedFields) {
      // Every candidate row still passes through the filter before it is kept.
      if (shouldCreateFieldChangedDiffRow(fromBean, toBean, property)) {
        DiffRow diffRow = new FieldChangedDiffRow(fromBean, toBean, property, effDate);
        if (filter.includeDiffRow(diffRow)) {
          differences.add(diffRow);
        }
      }
    }
  }

  private boolean shouldCreateFieldChangedDiffRow(KeyableBean fromBean, KeyableBean toBean, IEntityPropertyInfo entityProp) {
    // Links are compared by the key of the target bean, not by object identity. If exactly one
    // side is null, the first operand decides, so getKey only runs when both sides are non-null.
    if (InternalMethods.asIQueryablePropertyInfoInternal(entityProp).isLink()) {
      // foreign keys - compare the keys of the linked beans
      KeyableBean fromValue = (KeyableBean) entityProp.getAccessor().getValue(fromBean);
      KeyableBean toValue = (KeyableBean) entityProp.getAccessor().getValue(toBean);

      // Both sides null would reach getKey(null) below; the assertion rejects that case first.
      Assert.check(
          fromValue == null && toValue == null
              ? "Field \"" + entityProp + "\" is null in both \"" + fromBean + "\" and \"" + toBean
              : null
      );

      return (fromValue == null) != (toValue == null) || !getKey(fromValue).equals(getKey(toValue));
    }
    else {
      // Other changed fields always produce a row, except arrays, which calculateArrayDifferences
      // handles.
      return !InternalMethods.asIQueryablePropertyInfoInternal(entityProp).isArray();
    }
  }

  private List<IEntityPropInfoInternal> getArrayProperties(IEntityType entityIntrinsicType) {
    List<IEntityPropInfoInternal> result = new ArrayList<IEntityPropInfoInternal>();

    Iterator<IEntityPropertyInfo> properties = entityIntrinsicType.getEntityProperties();
    while (properties.hasNext()) {
      IEntityPropInfoInternal entityPropertyInfo = InternalMethods.asIEntityPropInfoInternal(properties.next());
      if (entityPropertyInfo.isArray()) {
        result.add(entityPropertyInfo);
      }
    }

    return result;
  }

  /**
   * Calculates diffs for the specified array.
   * @param fromBean the "from" bean being diff'ed
   * @param toBean the "to" bean being diff'ed
   * @param arrayProperty the entity array property being diffed
   * @param differences the list to which to add the diff rows
   * @param filter the filter in use for this diff
   * @param effDate effective date, can be null.
   * @param visited the keys of the beans already visited
   */
  private void calculateArrayDifferences(KeyableBean fromBean, KeyableBean toBean, IArrayPropertyInfo arrayProperty,
    List differences, DiffFilter filter, Date effDate, Set visited) {
    ArgCheck.nonNull(arrayProperty, "arrayProperty");

    // Calculate array comparison sets
    KeyableBean[][] arrayContents = new KeyableBean[2][];
    Map[] arrayContentMap = new Map[2];
    // Index 0 holds the from side and index 1 the to side. The other helpers rely on this order.
    for (int i = 0; i < 2; i++) {
      KeyableBean bean = i == 0 ? fromBean : toBean;
      arrayContents[i] = getKeyableBeanList(bean, arrayProperty);

      // Build a map for ease of comparing the array elements
      arrayContentMap[i] = new HashMap();

      for (int j = 0; j < arrayContents[i].length; j++) {
        KeyableBean arrayBean = arrayContents[i][j];
        Object key = getKey(arrayBean);
        // A duplicate key would replace the earlier element in the map, so the assertion rejects
        // it.
        Object oldVal = arrayContentMap[i].put(key, arrayBean);

        Assert.check(
            oldVal == null ? null : "Array '" + arrayProperty + "' contains multiple elements with the same key"
        );
      }
    }


    // Calculate all the added and removed elements of the array and add them to the differences list
    calculateAddedAndRemovedArrayElements(fromBean, arrayProperty, arrayContentMap, differences, filter, effDate);

    // Now recursively calculate the changes for the array elements that exist in both
    final KeyableBean[] primaryBeanArrayVals = arrayContents[0];

    // Recursion follows the from-side array order. Elements present only on the to side get an
    // AddedDiffRow but are never descended into.
    for (int i = 0; i < primaryBeanArrayVals.length; i++) {
      final KeyableBean primaryBeanArrayVal = primaryBeanArrayVals[i];

      final Object key = getKey(primaryBeanArrayVal);
      final Map secondaryBeanArrayContentMap = arrayContentMap[1];
      final KeyableBean secondaryBeanArrayVal = (KeyableBean) secondaryBeanArrayContentMap.get(key);

      // If a primary bean array value has no match in the secondary array, it was already calculated as a removed value
      if (secondaryBeanArrayVal != null) {
        // The shared visited set stops an element already diffed elsewhere from being diffed
        // again.
        calculateDifferences(primaryBeanArrayVal, secondaryBeanArrayVal, differences, filter, effDate, visited);
      }
    }
  }

  private static final KeyableBean[] EMPTY_KEYABLE_BEAN_ARRAY = new KeyableBean[0];

  /**
   * Returns a list of the KeyableBeans in an array or a collection.  A KeyableBean by itself is, for the
   * sake of this method, treated as if it were already an array.
   * @param bean the bean to check
   * @param arrayProperty the array property on this bean to scan for sub-elements
   * @return the list of KeyableBeans that are themselves elements of the specified array property
   */
  private KeyableBean[] getKeyableBeanList(KeyableBean bean, IArrayPropertyInfo arrayProperty) {
    // A null bean gives an empty array, so every element on the other side counts as added or
    // removed.
    if (bean == null) {
      return EMPTY_KEYABLE_BEAN_ARRAY;
    }

    Object value = arrayProperty.getAccessor().getValue(bean);
    // A Collection is copied into an array, and a single bean is wrapped as a one-element array.
    // Any other value must already be a KeyableBean[] for the cast below.
    if (value instanceof Collection) {
      Collection collection = (Collection) value;
      value = collection.toArray(new KeyableBean[collection.size()]);
    } else if (value == null) {
      return EMPTY_KEYABLE_BEAN_ARRAY;
    } else if (value instanceof KeyableBean) {
      return new KeyableBean[] {(KeyableBean) value};
    }

    return (KeyableBean[]) value;
  }

  /**
   * Calculates all the elements of a KeyableBean array that are members of one but not the other array.
   * @param fromBean fromBean
   * @param arrayProperty arrayProperty
   * @param arrayContentMap The contents of the arrays in the values.  Must be size 2.
   * @param differences differences
   * @param filter filter
   * @param effDate effDate
   */
  private void calculateAddedAndRemovedArrayElements(KeyableBean fromBean, IArrayPropertyInfo arrayProperty, Map[] arrayContentMap,
                                                     List differences, DiffFilter filter, Date effDate) {
    // Index 0 must hold the from-side map and index 1 the to-side map.
    Assert.check(arrayContentMap.length == 2 ? null : "arrayContentMapPerBean is wrong length");

    Map fromArrayContentMap = arrayContentMap[0];
    Map toArrayContentMap = arrayContentMap[1];

    // A copy is needed because a keySet is a view of its map. Removing matched keys from it
    // directly would remove entries from toArrayContentMap.
    Set toKeys = new HashSet(toArrayContentMap.keySet());

    //For an array of the same type for which each element has the same unique key, this
    //will check that both arrays contain the same (valued) keys.
    //This definitely does not check that other fields on the elements are different.
    Iterator fromKeyIterator = fromArrayContentMap.keySet().iterator();
    while (fromKeyIterator.hasNext()) {
      Object key = fromKeyIterator.next();
      // A failed removal means the key exists only on the from side. After the loop, toKeys holds
      // only keys that exist solely on the to side. For example, from {1,2,3} and to {2,3,4} give
      // 1 as removed and 4 as added.
      if (!toKeys.remove(key)) {
        KeyableBean removedBean = (KeyableBean) fromArrayContentMap.get(key);
        DiffRow diffRow = new RemovedDiffRow(fromBean, arrayProperty, effDate, removedBean);
        if (filter.includeDiffRow(diffRow)) {
          differences.add(diffRow);
        }
      }
    }

    // Keys come from a HashSet, so added rows are not in array order; the same applies to removed
    // rows above.
    Iterator addedKeyIterator = toKeys.iterator();
    while (addedKeyIterator.hasNext()) {
      Object key = addedKeyIterator.next();
      KeyableBean addedBean = (KeyableBean) toArrayContentMap.get(key);
      DiffRow diffRow = new AddedDiffRow(fromBean, arrayProperty, effDate, addedBean);
      if (filter.includeDiffRow(diffRow)) {
        differences.add(diffRow);
      }
    }
  }

  /**
   * Intrinsic types must be equal; a subtype paired with its supertype fails the assertion.
   */
  private void assertBothBeansOfSameIntrinsicType(KeyableBean fromBean, KeyableBean toBean) {
    IEntityType fromBeanType = fromBean.getIntrinsicType();
    IEntityType toBeanType = toBean.getIntrinsicType();

    Assert.check(
        fromBeanType.equals(toBeanType)
            ? null
            : fromBeanType.getName() + " cannot be diff'ed with secondary bean of type " + toBeanType.getName()
    );
  }

}
