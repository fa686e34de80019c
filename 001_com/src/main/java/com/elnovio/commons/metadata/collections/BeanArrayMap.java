/*
 * Presents the key and value columns of the beans in an entity array as a Map. put scans the
 * primary bean's array for a bean whose key equals the given key, then either updates that bean's
 * value or creates a new bean in the primary bean's bundle, sets its key and adds it to the array.
 * All reads go through the entry set: its iterator walks a snapshot of the array via
 * RelBeanIterator and wraps each bean as an entry that reads and writes the bean's columns
 * directly. AbstractMap derives get, containsKey and remove from that entry set.
 */
package com.elnovio.commons.metadata.collections;

import com.google.common.base.Function;
import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A Map backed by an entity array.
 * <p/>
 * Iterators work on a snapshot of the array taken when the iterator is
 * created.
 * <p/>
 * This map <i>does not</i> allow null keys or null values.
 */
public class BeanArrayMap<K,V> extends AbstractMap<K,V>
{
  /**
   * @param primaryBean The primary bean, the one that contains the array
   *                    property to use for backing the map.
   * @param arrayProp What array property to use as a backing store.
   * @param keyProp The key column in the relationship entity. If the
   * relationship entity is persistent, it must not allow nulls.
   * @param valueProp The value column in the relationship entity. If the
   * relationship entity is persistent, it must not allow nulls.
   */
  public BeanArrayMap( Bean primaryBean, IArrayPropertyInfo arrayProp,
                       IEntityPropertyInfo keyProp, IEntityPropertyInfo valueProp )
  {
    // Both the key and value properties must belong to the array's component entity type or one of
    // its supertypes, or the map could not read them from each relationship bean.
    IEntityType relBeanType = arrayProp.getComponentEntityType();

    if( !keyProp.getOwnersType().isAssignableFrom( relBeanType ) )
    {
      throw new IllegalArgumentException( "Key property " + keyProp + " does not exist on entity " + relBeanType );
    }
    if( !valueProp.getOwnersType().isAssignableFrom( relBeanType ) )
    {
      throw new IllegalArgumentException( "Value property " + valueProp + " does not exist on entity " + relBeanType );
    }
    // Only persistent relationship types are checked for nullable columns; for other types a
    // nullable key or value column is accepted here.
    if( relBeanType.isPersistent() )
    {
      if( ( ( IEntityPropInfoInternal )keyProp ).allowNullValue() )
      {
        throw new IllegalArgumentException( "Key property " + keyProp + " allows nulls, " +
                                            "but " + BeanArrayMap.class + " does not allow null keys" );
      }
      if( ( ( IEntityPropInfoInternal )valueProp ).allowNullValue() )
      {
        throw new IllegalArgumentException( "Value property " + valueProp + " allows nulls, " +
                                            "but " + BeanArrayMap.class + " does not allow null values" );
      }
    }
    _primaryBean = primaryBean;
    _arrayProp = arrayProp;
    _keyProp = keyProp;
    _valueProp = valueProp;
  }

  @Override
  public Set<Map.Entry<K, V>> entrySet()
  {
    return _entrySet;
  }

  @Override
  public V put( K key, V value )
  {
    // Nulls are rejected before the scan, so no relationship bean is ever created with a null key
    // or value through put.
    if( key == null )
    {
      throw new NullPointerException( BeanArrayMap.class + " does not allow null keys" );
    }
    if( value == null )
    {
      throw new NullPointerException( BeanArrayMap.class + " does not allow null values" );
    }

    V prev;
    Bean matchingRelBean = null;

    // Linear scan over the whole array, so put costs time proportional to its length. The first
    // bean with an equal key wins; if two beans share a key, only the first is updated.
    for( Bean relBean : getRelBeans() )
    {
      if( key.equals( getKey( relBean ) ) )
      {
        matchingRelBean = relBean;
        break;
      }
    }

    // Create branch: the key is set before the bean is added to the array, so the new bean never
    // sits in the array without its key.
    if( matchingRelBean == null )
    {
      // Create
      matchingRelBean = _primaryBean.getBundle().newBeanInstance( _arrayProp.getComponentEntityType() );
      setKey( matchingRelBean, key );
      _primaryBean.addArrayElement( _arrayProp, matchingRelBean );
      prev = null;
    }
    else
    {
      // Update
      prev = getValue( matchingRelBean );
    }

    // The value is written last in both branches. For example, with {a=1}, put(a, 2) updates the
    // existing bean and returns 1, while put(b, 3) creates a bean and returns null.
    setValue( matchingRelBean, value );
    return prev;
  }

  private void setValue( Bean relBean, V value )
  {
    assert value != null;
    _valueProp.getAccessor().setValue( relBean, value );
  }

  @SuppressWarnings( {"unchecked"} )
  private V getValue( Bean relBean )
  {
    return ( V )_valueProp.getAccessor().getValue( relBean );
  }

  private void setKey( Bean relBean, K key )
  {
    assert key != null;
    _keyProp.getAccessor().setValue( relBean, key );
  }

  @SuppressWarnings( {"unchecked"} )
  private K getKey( Bean relBean )
  {
    return ( K )_keyProp.getAccessor().getValue( relBean );
  }

  private Bean[] getRelBeans()
  {
    return ( Bean[] )_arrayProp.getAccessor().getValue( _primaryBean );
  }

  // ----------------------------------------------------------
  // Data members
  // ----------------------------------------------------------

  private final Bean _primaryBean;
  private final IArrayPropertyInfo _arrayProp;
  private final IEntityPropertyInfo _keyProp;
  private final IEntityPropertyInfo _valueProp;

  // ----------------------------------------------------------
  // Nested classes
  // ----------------------------------------------------------

  private class BeanArrayMapEntrySet extends AbstractSet<Map.Entry<K,V>>
  {
    private BeanArrayMapEntrySet()
    {
      // allow outer class instantiation
    }

    @Override
    public int size()
    {
      // size reads the live array length, while iterators use the array as it was when they were
      // created, so a put during iteration changes size but not the running iterator.
      return getRelBeans().length;
    }

    @Override
    public Iterator<Entry<K, V>> iterator()
    {
      // Each call takes a new snapshot of the array; removing through this iterator removes the
      // relationship bean from the primary bean's array.
      return new RelBeanIterator<Entry<K, V>>( _primaryBean, _arrayProp, _relBeanTransformer );
    }

    /**
     * An entry is created for each bean as the iterator returns it and keeps only the bean, so its
     * key and value are read from the columns at each call.
     */
    private final Function<Bean, BeanArrayMapEntry> _relBeanTransformer = new Function<Bean, BeanArrayMapEntry>()
    {
      public BeanArrayMapEntry apply( Bean from )
      {
        return new BeanArrayMapEntry( from );
      }
    };
  }

  private class BeanArrayMapEntry implements Map.Entry<K,V>
  {

    private BeanArrayMapEntry( Bean relBean )
    {
      _relBean = relBean;
    }

    public K getKey()
    {
      return BeanArrayMap.this.getKey( _relBean );
    }

    public V getValue()
    {
      return BeanArrayMap.this.getValue( _relBean );
    }

    /**
     * Writes straight to the relationship bean, so the change is visible through the map and
     * through the primary bean's array.
     */
    public V setValue( V value )
    {
      if( value == null )
      {
        throw new NullPointerException( BeanArrayMap.class + " does not allow null values" );
      }
      V prev = getValue();
      BeanArrayMap.this.setValue( _relBean, value );
      return prev;
    }

    /**
     * Keys and values are compared with null checks, and the hash is key hash XOR value hash, so
     * these entries compare equal to equal entries from other Map implementations.
     */
    public boolean equals( Object o )
    {
      if( !( o instanceof Entry ) )
      {
        return false;
      }
      Entry e1 = this;
      Entry e2 = ( Entry )o;
      return ( e1.getKey() == null ? e2.getKey() == null : e1.getKey().equals( e2.getKey() ) ) &&
             ( e1.getValue() == null ? e2.getValue() == null : e1.getValue().equals( e2.getValue() ) );
    }

    public int hashCode()
    {
      Entry e = this;
      return ( e.getKey() == null ? 0 : e.getKey().hashCode() ) ^
             ( e.getValue() == null ? 0 : e.getValue().hashCode() );
    }

    private Bean _relBean;
  }

  /**
   * One entry-set instance serves every entrySet call; it holds no state of its own and reads the
   * array each time it is used.
   */
  private final BeanArrayMap<K,V>.BeanArrayMapEntrySet _entrySet = new BeanArrayMapEntrySet();
}
