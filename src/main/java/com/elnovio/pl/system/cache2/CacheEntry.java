/*
 * A list node that caches one key with its value (an entity row, a key set or a string) and,
 * optionally, immutable key sets per array property. Reads stamp the base node's last-read tick
 * and writes stamp its update tick. Every write recomputes an estimated memory size from fixed
 * overhead constants. The third byte of the base node's bit field holds an age. The base node
 * counts instances of this class when it links or unlinks them on a list.
 */
package com.elnovio.pl.system.cache2;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.system.entity.proxy.EntityRow;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.ArgCheck;

import gw.entity.IArrayPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class CacheEntry extends CDLLNode
{
  static final int CACHE_ENTRY_OVERHEAD = 104;

  private static final int HASH_MAP_OVERHEAD = 56;
  private static final int MAP_ENTRY_OVERHEAD = 44;
  private static final int HASH_SET_OVERHEAD = 80;
  private static final int OTHER_DATA_MASK = 0x0000FFFF;
  /**
   * The age lives in the third byte, above the read and update tick bytes.
   */
  private static final int AGE_MASK = 0x00FF0000;

  private final Object _key;
  private Object _value;
  /**
   * Created on the first array update; while null, getArrayValue returns null for every property.
   */
  private ConcurrentHashMap<IArrayPropertyInfo, ImmutableSet<Key>> _arrayValues;
  private int _size;

  CacheEntry( Object key, Object value )
  {
    ArgCheck.nonNull( key, "key" );
    _key = key;
    // The constructor sets the value and size without stamping ticks, so both ticks stay at the
    // base constructor's zero.
    setValue( value );
  }

  public final Object getKey()
  {
    return _key;
  }

  public final Object getValue( ICacheClockTicker instrumentation )
  {
    touchForRead( instrumentation );
    return _value;
  }

  public final Set<Key> getArrayValue( IArrayPropertyInfo arrayPropertyInfo, ICacheClockTicker instrumentation )
  {
    touchForRead( instrumentation );
    if( _arrayValues == null )
    {
      return null;
    }

    return _arrayValues.get( arrayPropertyInfo );
  }

  public final void updateValue( Object value, ICacheClockTicker instrumentation )
  {
    touchForUpdate( instrumentation );
    setValue( value );
  }

  private void setValue( Object value )
  {
    _value = value;
    // The size is recomputed from the value alone, without the array map.
    _size = SizeOfUtil.wordAlignSize( CacheEntry.CACHE_ENTRY_OVERHEAD + computeSizeOfValue() );
  }

  public final void updateValue( IArrayPropertyInfo arrayPropertyInfo, Set<Key> array, ICacheClockTicker instrumentation )
  {
    touchForUpdate( instrumentation );
    if( _arrayValues == null )
    {
      _arrayValues = new ConcurrentHashMap<IArrayPropertyInfo, ImmutableSet<Key>>();
    }
    // copyOf snapshots the caller's set, so later changes to that set do not reach the cache.
    _arrayValues.put( arrayPropertyInfo, ImmutableSet.copyOf(array) );

    _size = SizeOfUtil.wordAlignSize( CacheEntry.CACHE_ENTRY_OVERHEAD + computeSizeOfValueAndMap() );
  }

  public final int getSize()
  {
    return _size;
  }

  private int computeSizeOfValueAndMap()
  {
    return computeSizeOfValue() + computeSizeOfMap();
  }

  private int computeSizeOfValue()
  {
    if ( _value == null )
    {
      return 0;
    }
    else if( _value instanceof EntityRow )
    {
      EntityRow row = (EntityRow)_value;
      return row.computeSize();
    }
    else if( _value instanceof Set )
    {
      // There can be many rows is an array's set
      // Computing each of these may be a drain on CPU and memory
      // We could just guess at the average number of bytes and not check,
      // or just estimate the set size based on memory overhead / # entries
      @SuppressWarnings({"unchecked"}) Set<Key> set = (Set<Key>) _value;
      return computeSizeOfSet( set );
    }
    else if( _value instanceof String )
    {
      return SizeOfUtil.sizeOf( ( (String) _value ) );
    }

    // An unknown value type is logged and counts as -1, so the size becomes the overhead minus one
    // before word alignment.
    PLLoggerCategory.GLOBAL_CACHE.error( "Unknown type; can't compute size: " + _value.getClass() );
    return -1;
  }

  private int computeSizeOfMap()
  {
    if( _arrayValues == null )
    {
      return 0;
    }

    // Example: one array holding 3 keys gives 56 + 44 + (80 + 3 * 80) = 420 bytes before
    // alignment.
    int size = HASH_MAP_OVERHEAD;
    for( Iterator<ImmutableSet<Key>> iterator = _arrayValues.values().iterator(); iterator.hasNext(); )
    {
      ImmutableSet<Key> set = iterator.next();
      size += MAP_ENTRY_OVERHEAD + computeSizeOfSet( set );
    }

    return SizeOfUtil.wordAlignSize( size );
  }

  private static int computeSizeOfSet( Set<Key> set )
  {
    // A null set adds nothing; 3 keys give 80 + 240 = 320 bytes before alignment.
    if( set == null )
    {
      return 0;
    }

    // estimated as 80 bytes per element
    return SizeOfUtil.wordAlignSize( HASH_SET_OVERHEAD + set.size() * 80 );
  }

  /**
   * Returns the age stored in the third byte of the node data.
   *
   * @return the stored age
   */
  protected final byte getAge()
  {
    // Masks out the third byte and shifts it down; the cast turns a stored 255 back into -1.
    return (byte)((_field & AGE_MASK) >> 16);
  }

  /**
   * Used to store and update the ages of the cache.
   * @param newAge the time in minutes for this age to be retrieved later.
   */
  protected final void setAge( byte newAge )
  {
    // Going through the unsigned value stops a negative byte from sign-extending into the upper
    // bits: -1 becomes 255 and is stored as 0x00FF0000.
    int unsignedAge = getByteAsUnsigned( newAge );
    int shiftedAgeBits = unsignedAge << 16;
    _field = ( _field & OTHER_DATA_MASK ) | shiftedAgeBits ;
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o ) return true;
    if( o == null || getClass() != o.getClass() ) return false;

    CacheEntry that = (CacheEntry) o;

    // Compares key, value and array map only, not list position or ticks.
    if( _arrayValues != null ? !_arrayValues.equals( that._arrayValues ) : that._arrayValues != null ) return false;
    if( !_key.equals( that._key ) ) return false;
    if( !_value.equals( that._value ) ) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    int result = _key.hashCode();
    result = 31 * result + _value.hashCode();
    result = 31 * result + ( _arrayValues != null ? _arrayValues.hashCode() : 0 );
    return result;
  }

  @Override
  public final String toString()
  {
    return "CacheEntry{" +
      "_key=" + _key +
      ", _value=" + _value +
      '}';
  }
}
