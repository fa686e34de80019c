/*
 * Typed keys for the RegionType type list, naming three codes: "county", "state" and "zip". Each
 * TC_ constant pairs TYPE with one code, and its get() casts the key the base cache resolves. The
 * static lookups and readResolve use TYPE.get().
 */
package com.elnovio.pl.domain.community.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Community - used in conjunction with Application
 * <p/>
 *
 * Region types for use in searching. Regions hierarchy follows US Census definition
 *
 *
 *
 */
@TypeListName(name = "typekey.RegionType")
public final class RegionType extends TypeKeyImpl
{

  /**
   * For typesafe blk functions
   */
  public static class RegionTypeCache extends TypeKeyCache
  {
    public RegionTypeCache( TypeListIntrinsicTypeCache dayOfTheWeekTypeCache, String strCode )
    {
      super( dayOfTheWeekTypeCache, strCode);
    }

    public RegionType get()
    {
      return (RegionType) super.getKey();
    }
  }

  public static final TypeListIntrinsicTypeCache<RegionType> TYPE = new TypeListIntrinsicTypeCache<RegionType> ( "RegionType" );
  /**
   * Placed directly after TYPE, because static fields initialise in order and moving these above
   * it would pass null.
   */
  public static final RegionTypeCache TC_COUNTY = new RegionTypeCache(TYPE,  "county");
  public static final RegionTypeCache TC_STATE = new RegionTypeCache(TYPE,  "state");
  public static final RegionTypeCache TC_ZIP = new RegionTypeCache(TYPE,  "zip");

  public RegionType(ITypeList type, String strCode) {
    super(type, strCode);
  }

  public static RegionType getTypeKey( String strCode) {
    return TYPE.get().getTypeKey(strCode);
  }

  public static List<RegionType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }

  @Override
  public Object readResolve() {
    // Swaps a deserialized key for the list's key with the same code, since serialization keeps
    // this return value.
    return getTypeKey(getCode());
  }
}
