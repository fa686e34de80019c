package com.elnovio.commons.metadata.collections;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import org.apache.commons.collections.CollectionUtils;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ArgCheck;
import gw.pl.util.StaticInt;

import java.util.AbstractSequentialList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;
import java.util.Set;

/**
 * A List implementation for a persistent array property on an entity bean.
 */
public class BeanArrayList<E extends Bean> extends AbstractSequentialList<E> {

  /**
   * The bean that has a persistent array property
   */
  private final Bean _primaryBean;
  /**
   * The persistent array property that will store the values in the list
   */
  private final IArrayPropertyInfo _arrayProp;
  /**
   * Integer column on each element bean that gives its position. The list order is worked out
   * again from this value on every read; no order is stored on the list itself.
   */
  private final IEntityPropertyInfo _orderProp;
  private final Comparator<Bean> _elementComparator;

  /**
   * @param primaryBean the bean which defines the array property
   * @param arrayProp the array property on primaryBean that can store the values in this list
   * @param orderProp a column property that decides the ordering of the elements. The type of this
   *                  property must be integer. On a persistent element type, an orderProp that allows
   *                  null values is not allowed.
   *
   * @throws IllegalArgumentException if orderProp does not exist on the component entity type of
   * arrayProp, is not of type integer, or allows null values on a persistent entity type.
   */
  public BeanArrayList(Bean primaryBean, IArrayPropertyInfo arrayProp, IColumnPropertyInfo orderProp) {
    IEntityType elementType = InternalMethods.asIArrayPropInfoInternal(arrayProp).getComponentEntityType();

    if (!TypeUtil.isNominallyOrStructurallyAssignable(orderProp.getOwnersType_Entity(), elementType)){
      throw new IllegalArgumentException("Order property " + orderProp + " does not exist on entity " + elementType);
    }
    if(!TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.INTEGER(), orderProp.getFeatureType())) {
      throw new IllegalArgumentException("Order property must be of type integer. The type of property " + orderProp + " is " + orderProp.getFeatureType());
    }

    if(InternalMethods.asIEntityTypeInternal(elementType).isPersistent()) {
      if(InternalMethods.asIColumnPropInfoInternal(orderProp).allowNullValue()) {
        throw new IllegalArgumentException("Order property " + orderProp + " allows nulls, but " + BeanArrayList.class + " does not allow null keys");
      }
    }

    _primaryBean = primaryBean;
    _arrayProp = arrayProp;
    _orderProp = orderProp;
    // getOrder casts to Integer and unboxes, so sorting would throw on an element whose order
    // value is null. This is why the constructor rejects nullable order properties on persistent
    // element types.
    _elementComparator = Comparator.comparingInt(this::getOrder);
  }

  @Override
  public ListIterator<E> listIterator(int index) {
    return new BeanArrayListIterator(index);
  }

  @Override
  public int size() {
    return getElements().length;
  }

  /**
   * Moves one element and renumbers every element. Example with [a,b,c,d]: move(1,3) rotates
   * [b,c,d] left to give [a,c,d,b]; move(3,1) rotates [b,c,d] right to give [a,d,b,c].
   * Arrays.asList gives the RandomAccess list that setOrderValues requires.
   */
  public void move(int fromIndex, int toIndex) {
    List<E> orderedElements = Arrays.asList(getOrderedElements());
    if (fromIndex <= toIndex) {
      Collections.rotate(orderedElements.subList(fromIndex, toIndex + 1), -1);
    } else {
      Collections.rotate(orderedElements.subList(toIndex, fromIndex + 1), 1);
    }
    setOrderValues(orderedElements);
  }

  @SuppressWarnings("unchecked")
  private E[] getElements() {
    return (E[]) (Bean[]) _arrayProp.getAccessor().getValue(_primaryBean);
  }

  /**
   * Arrays.sort on objects is stable, so elements with equal order values keep their array order.
   */
  private E[] getOrderedElements() {
    final E[] elements = getElements();
    Arrays.sort(elements, _elementComparator);
    return elements;
  }

  private void addElement(Bean element) {
    InternalMethods.asBeanInternal(_primaryBean).addArrayElement(_arrayProp, element);
  }

  private void removeElement(Bean element) {
    InternalMethods.asBeanInternal(_primaryBean).removeArrayElement(_arrayProp, element);
  }

  private int getOrder(Bean element) {
    return (Integer)_orderProp.getAccessor().getValue(element);
  }
  private void setOrder(Bean element, int order) {
    _orderProp.getAccessor().setValue(element, StaticInt.get(order));
  }

  private Integer getOriginalOrder(Bean element) {
    return (Integer) element.getOriginalValue(_orderProp);
  }

  /**
   * Gives order values 0,1,2,... in list order. A new element skips any value a stored element
   * held when loaded. Example: [new X, stored A(0), stored B(1)] gives X=2, A=3, B=4.
   */
  private void setOrderValues(List<E> elements) {
    // Elements are read by index in a loop, so a list without RandomAccess is refused.
    ArgCheck.isAssignable(elements.getClass(), RandomAccess.class, "elements");
    Set<Integer> preExistingOrderValues = new HashSet<>();
    for (E element : elements) {
      if(!((KeyableBean)element).isNew()) {
        preExistingOrderValues.add(getOriginalOrder(element));
      }
    }
    int i = 0;
    int order = 0;
    while (i < elements.size()) {
      E element = elements.get(i);
      if(((KeyableBean)element).isNew()) {
        // new elements skip order values already held by stored elements
        while(preExistingOrderValues.contains(StaticInt.get(order))) {
          order++;
        }
      }
      setOrder(element, order++);
      i++;
    }
  }

  /**
   * Works on a sorted copy taken when the iterator is created. add and remove change both the copy
   * and the bean's array. Other changes made to the bean during iteration are not seen.
   */
  private class BeanArrayListIterator implements ListIterator<E> {
    private final ListIterator<E> _backingIter;
    private final ArrayList<E> _backingList;
    private Bean _lastReturnedElement = null;

    public BeanArrayListIterator(int index) {
      _backingList = new ArrayList<>();
      CollectionUtils.addAll(_backingList, getOrderedElements());
      _backingIter = _backingList.listIterator(index);
    }

    @Override
    public int nextIndex() {
      return _backingIter.nextIndex();
    }

    @Override
    public int previousIndex() {
      return _backingIter.previousIndex();
    }

    @Override
    public void remove() {
      // The copy is updated first, so a remove without a prior next/previous, or right after add,
      // throws before the bean's array is touched. Order values left after a remove are not
      // renumbered; the gaps keep relative order.
      _backingIter.remove();
      assert _lastReturnedElement != null;
      removeElement(_lastReturnedElement);
      _lastReturnedElement = null;
    }

    @Override
    public boolean hasNext() {
      return _backingIter.hasNext();
    }

    @Override
    public boolean hasPrevious() {
      return _backingIter.hasPrevious();
    }

    @SuppressWarnings("unchecked")
    @Override
    public E next() {
      E next = _backingIter.next();
      _lastReturnedElement = next;
      return next;
    }

    @SuppressWarnings("unchecked")
    @Override
    public E previous() {
      E prev = _backingIter.previous();
      _lastReturnedElement = prev;
      return prev;
    }

    @Override
    public void add(E o) {
      if(o == null) {
        throw new NullPointerException( BeanArrayList.class + " does not allow null elements");
      }

      // The element is added to the bean, inserted at the cursor in the copy, and then the whole
      // copy is renumbered so its position becomes its order value.
      addElement(o);
      _backingIter.add(o);

      setOrderValues(_backingList);
    }

    @Override
    public void set(E o) {
      // Replacing an element in place is not supported.
      throw new UnsupportedOperationException("Indexed set not supported on " + BeanArrayList.class);
    }
  }
}
