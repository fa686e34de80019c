/*
 * Typekey class for the UnitOfDistance list, with named handles for Foot, Kilometer, Meter and
 * Mile. The static TYPE cache backs every handle and both static lookups, and readResolve maps
 * deserialized units back through getTypeKey by code.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**Cached Type List typekey.UnitOfDistance
 *
 */
@TypeListName(name = "typekey.UnitOfDistance")
public final class UnitOfDistance extends TypeKeyImpl
{
  public static class UnitOfDistanceCache extends TypeKeyCache {
    public UnitOfDistanceCache(TypeListIntrinsicTypeCache cache, String code){super(cache, code);}

    /**
     * Narrows the base cache's key for the stored code to UnitOfDistance; a key of another class
     * throws ClassCastException.
     */
    public UnitOfDistance get(){return (UnitOfDistance)super.getKey();}
  }

  public static final TypeListIntrinsicTypeCache<UnitOfDistance> TYPE = new TypeListIntrinsicTypeCache<>("UnitOfDistance");
  /**
   * These codes are capitalized, unlike the lowercase codes of the other lists, and are passed
   * exactly as written. They sit after TYPE because static fields are set in textual order and an
   * earlier handle would capture null.
   */
  public static final UnitOfDistanceCache TC_FOOT = new UnitOfDistanceCache(TYPE, "Foot");
  public static final UnitOfDistanceCache TC_KILOMETER = new UnitOfDistanceCache(TYPE, "Kilometer");
  public static final UnitOfDistanceCache TC_METER = new UnitOfDistanceCache(TYPE, "Meter");
  public static final UnitOfDistanceCache TC_MILE = new UnitOfDistanceCache(TYPE, "Mile");

  public UnitOfDistance(ITypeList type, String code)
  {
    super(type, code);
  }

  public static UnitOfDistance getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  public static List<UnitOfDistance> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve()
  {
    // Java serialization uses this looked-up key in place of the object just read.
    return getTypeKey(getCode());
  }
}
