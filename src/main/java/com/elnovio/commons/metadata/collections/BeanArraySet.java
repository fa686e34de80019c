package com.elnovio.commons.metadata.collections;

import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * A Set implementation for a persistent array property on an entity bean.
 */
public class BeanArraySet<E> extends AbstractSet<E> {
  /**
   * The bean that has a persistent array property
   */
  private final Bean _primaryBean;
  /**
   * The persistent array property that will store the values in the set
   */
  private final IArrayPropertyInfo _arrayProp;
  /**
   * Each element bean of the array holds one set value in this property.
   */
  private final IEntityPropertyInfo _elementProp;

  /**
   * @param primaryBean the bean which defines the array property
   * @param arrayProp the array property on primaryBean that can store the values in this set
   * @param elementProp the property that will act as the set element
   *
   * @throws IllegalArgumentException if elementProp does not exist on the component entity type of
   * arrayProp, or allows null values on a persistent entity type.
   */
  public BeanArraySet(Bean primaryBean, IArrayPropertyInfo arrayProp, IEntityPropertyInfo elementProp) {
    IEntityType relBeanType = InternalMethods.asIArrayPropInfoInternal(arrayProp).getComponentEntityType();
    if (!TypeUtil.isNominallyOrStructurallyAssignable(elementProp.getOwnersType_Entity(), relBeanType)) {
      throw new IllegalArgumentException("Element property " + elementProp + " does not exist on entity " + relBeanType);
    }

    if(InternalMethods.asIEntityTypeInternal(relBeanType).isPersistent()) {
      if (InternalMethods.asIEntityPropInfoInternal(elementProp).allowNullValue()) {
        throw new IllegalArgumentException("Element property " + elementProp + " allows nulls, but " + BeanArraySet.class + " does not allow null values");
      }
    }

    _primaryBean = primaryBean;
    _arrayProp = arrayProp;
    _elementProp = elementProp;
  }

  private Bean[] getRelBeans() {
    return (Bean[]) _arrayProp.getAccessor().getValue(_primaryBean);
  }

  @Override
  public int size() {
    // Counts element beans. AbstractSet's contains walks the iterator, so lookups are linear.
    return getRelBeans().length;
  }

  @Override
  public Iterator<E> iterator() {
    // Yields the property value of each element bean in array order.
    return new RelBeanIterator<>(_primaryBean, _arrayProp, this::getElement);
  }

  /**
   * Linear scan. A new element bean is created and added only when no bean already holds an equal
   * value. Returns true only in that case.
   */
  @Override
  public boolean add(E o) {
    if(o == null) {
      throw new NullPointerException(BeanArraySet.class + " does not allow null elements");
    }
    boolean found = false;
    for (Bean relBean : getRelBeans()) {
      if (o.equals(getElement(relBean))) {
        found = true;
        break;
      }
    }
    if(!found) {
      @SuppressWarnings("unchecked")
      Bean relBean = _primaryBean.getBundle().newBeanInstance(InternalMethods.asIArrayPropInfoInternal(_arrayProp).getComponentEntityType());
      // The value is set before the bean joins the array, so the new bean never appears in the set
      // with a null element.
      setElement(relBean, o);
      InternalMethods.asBeanInternal(_primaryBean).addArrayElement(_arrayProp, relBean);
    }
    return !found;
  }

  private void setElement(Bean relBean, E element) {
    //noinspection unchecked
    _elementProp.getAccessor().setValue(relBean, element);
  }

  private E getElement(Bean relBean) {
    //noinspection unchecked
    return (E) _elementProp.getAccessor().getValue(relBean);
  }
}
