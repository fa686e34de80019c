/*
 * Typed keys for the TimeZoneType type list. No TC_ constants are declared, so keys are reached by
 * code through getTypeKey or all at once through getAllTypeKeys, both via TYPE.get().
 */
package com.elnovio.pl.domain.community.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Community - used in conjunction with User
 * <p/>
 *
 * Commonly used time zones.
 *
 */
@TypeListName(name = "typekey.TimeZoneType")
public final class TimeZoneType extends TypeKeyImpl
{
  /**
   * For typesafe blk functions
   */
  public static class TimeZoneTypeCache extends TypeKeyCache
  {
    public TimeZoneTypeCache( TypeListIntrinsicTypeCache dayOfTheWeekTypeCache, String strCode )
    {
      super( dayOfTheWeekTypeCache, strCode);
    }

    public TimeZoneType get()
    {
      // The nested cache class still allows code-based wrappers; get() casts their resolved key
      // and throws ClassCastException on another class.
      return (TimeZoneType) super.getKey();
    }
  }

  public static final TypeListIntrinsicTypeCache<TimeZoneType> TYPE = new TypeListIntrinsicTypeCache<TimeZoneType> ( "TimeZoneType" );

  public TimeZoneType(ITypeList type, String strCode) {
    super(type, strCode);
  }

  /**
   * Assumes the list behind TYPE holds only TimeZoneType keys.
   */
  public static TimeZoneType getTypeKey( String strCode) {
    return TYPE.get().getTypeKey(strCode);
  }

  public static List<TimeZoneType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }

  @Override
  public Object readResolve() {
    // Serialization keeps this return value, replacing the read instance with the list's key for
    // its code.
    return getTypeKey(getCode());
  }
}
