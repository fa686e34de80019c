package com.elnovio.commons.metadata.collections;

import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A Map implementation for persistent array properties on an entity bean.
 */
public class BeanArrayMap<K,V> extends AbstractMap<K,V> {
  /**
   * The bean that has a persistent array property
   */
  private final Bean _primaryBean;
  /**
   * The persistent array property that will store the values in the map
   */
  private final IArrayPropertyInfo _arrayProp;
  /**
   * Each element bean of the array is one entry, with its key in _keyProp and its value in
   * _valueProp.
   */
  private final IEntityPropertyInfo _keyProp;
  private final IEntityPropertyInfo _valueProp;

  /**
   * @param primaryBean the bean which defines the array property
   * @param arrayProp the array property on primaryBean that can store the values in this map
   * @param keyProp the property that will act as the map key
   * @param valueProp the property that will act as the map value
   *
   * @throws IllegalArgumentException if keyProp or valueProp does not exist on the component entity
   * type of arrayProp, or allows null values on a persistent entity type.
   */
  public BeanArrayMap(Bean primaryBean, IArrayPropertyInfo arrayProp, IEntityPropertyInfo keyProp, IEntityPropertyInfo valueProp) {
    IEntityType relBeanType = InternalMethods.asIArrayPropInfoInternal(arrayProp).getComponentEntityType();

    if (!TypeUtil.isNominallyOrStructurallyAssignable(keyProp.getOwnersType_Entity(), relBeanType)) {
      throw new IllegalArgumentException("Key property " + keyProp + " does not exist on entity " + relBeanType);
    }
    if (!TypeUtil.isNominallyOrStructurallyAssignable(valueProp.getOwnersType_Entity(), relBeanType)) {
      throw new IllegalArgumentException("Value property " + valueProp + " does not exist on entity " + relBeanType);
    }

    // Only persistent element types are checked. On other types a nullable key or value property
    // is accepted.
    if (InternalMethods.asIEntityTypeInternal(relBeanType).isPersistent()) {
      if (InternalMethods.asIEntityPropInfoInternal(keyProp).allowNullValue()) {
        throw new IllegalArgumentException("Key property " + keyProp + " allows nulls, but " + BeanArrayMap.class + " does not allow null keys");
      }
      if (InternalMethods.asIEntityPropInfoInternal(valueProp).allowNullValue()) {
        throw new IllegalArgumentException("Value property " + valueProp + " allows nulls, but " + BeanArrayMap.class + " does not allow null values");
      }
    }

    _primaryBean = primaryBean;
    _arrayProp = arrayProp;
    _keyProp = keyProp;
    _valueProp = valueProp;
  }

  /**
   * Always the same live view. AbstractMap's get, containsKey and remove go through it, so each
   * lookup scans the array.
   */
  @Override
  public Set<Entry<K, V>> entrySet() {
    return _entrySet;
  }

  /**
   * Associate the specified key with the specified value. If there
   * is already an entry with the specified key, its value will be replaced.
   * @return the previous value associated with the specified key, or {@code null}
   * if there was none
   */
  @Override
  public V put(K key, V value) {
    // Nulls are rejected before any bean is created, so put never stores a null key or value.
    if(key == null) {
      throw new NullPointerException( BeanArrayMap.class + " does not allow null keys");
    }
    if(value == null) {
      throw new NullPointerException( BeanArrayMap.class + " does not allow null values");
    }

    Bean matchingRelBean = null;
    // Linear scan. If several beans hold equal keys, the first in array order is updated.
    for (Bean relBean : getRelBeans()) {
      if (key.equals(getKey(relBean))) {
        matchingRelBean = relBean;
        break;
      }
    }
    V prev = null;
    if(matchingRelBean == null) {
      @SuppressWarnings("unchecked")
      Bean relBean = _primaryBean.getBundle().newBeanInstance(InternalMethods.asIArrayPropInfoInternal(_arrayProp).getComponentEntityType());
      setKey(relBean, key);
      InternalMethods.asBeanInternal(_primaryBean).addArrayElement(_arrayProp, relBean);
      matchingRelBean = relBean;
    } else {
      prev = getValue(matchingRelBean);
    }
    setValue(matchingRelBean, value);
    return prev;
  }

  private void setValue(Bean relBean, V value) {
    assert value != null;
    //noinspection unchecked
    _valueProp.getAccessor().setValue(relBean, value);
  }

  private V getValue(Bean relBean) {
    //noinspection unchecked
    return (V) _valueProp.getAccessor().getValue(relBean);
  }

  private void setKey(Bean relBean, K key) {
    assert key != null;
    //noinspection unchecked
    _keyProp.getAccessor().setValue(relBean, key);
  }

  private K getKey(Bean relBean) {
    //noinspection unchecked
    return (K) _keyProp.getAccessor().getValue(relBean);
  }

  private Bean[] getRelBeans() {
    return (Bean[]) _arrayProp.getAccessor().getValue(_primaryBean);
  }

  /**
   * Created once per map and shared by every entrySet() call.
   */
  private final BeanArrayMapEntrySet _entrySet = new BeanArrayMapEntrySet();

  /**
   * Reads key and value from the bean on each call, so later puts show through an existing entry.
   */
  private class BeanArrayMapEntry implements Map.Entry<K,V> {
    private Bean _relBean;

    public BeanArrayMapEntry(Bean relBean) {
      _relBean = relBean;
    }

    @Override
    public K getKey() {
      return BeanArrayMap.this.getKey(_relBean);
    }
    @Override
    public V getValue() {
      return BeanArrayMap.this.getValue(_relBean);
    }

    @Override
    public V setValue(V value) {
      if(value == null) {
        throw new NullPointerException(BeanArrayMap.class + "does not allow null values");
      }
      V prev = getValue();
      BeanArrayMap.this.setValue(_relBean, value);
      return prev;
    }

    /**
     * equals and hashCode follow the Map.Entry contract, so these entries compare equal to any
     * other Entry with the same key and value.
     */
    @Override
    public boolean equals(Object o) {
      if (!(o instanceof Entry)) {
        return false;
      }
      Entry<?, ?> e1 = this;
      Entry<?, ?> e2 = (Entry<?, ?>) o;
      return (e1.getKey() == null ? e2.getKey() == null : e1.getKey().equals(e2.getKey())) &&
          (e1.getValue() == null ? e2.getValue() == null : e1.getValue().equals(e2.getValue()));
    }

    @Override
    public int hashCode() {
      Entry<?, ?> e = this;
      return (e.getKey() == null ? 0 : e.getKey().hashCode()) ^
          (e.getValue() == null ? 0 : e.getValue().hashCode());
    }
  }

  private class BeanArrayMapEntrySet extends AbstractSet<Entry<K, V>>
  {
    @Override
    public int size()
    {
      // Counts element beans. Each bean is one entry.
      return getRelBeans().length;
    }

    @Override
    public Iterator<Entry<K, V>> iterator()
    {
      return new RelBeanIterator<>(_primaryBean, _arrayProp, relBean -> new BeanArrayMapEntry(relBean));
    }
  }
}
