/*
 * Typekey class for the OfficialID type list, with one cached code and lookups by code through the
 * list resolved from TYPE. Lookups return the list's own instances, which readResolve relies on to
 * keep a single instance per code.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.SubtypeKey;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.OfficialID")
public final class OfficialIDIntSubtype extends SubtypeKey
{
  public static class OfficialIDIntSubtypeCache extends TypeKeyCache
  {
    public OfficialIDIntSubtypeCache(TypeListIntrinsicTypeCache type, String code)
    {
      super(type, code);
    }

    /**
     * Casts the key held by the cache, so it fails with ClassCastException if that key is not an
     * OfficialIDIntSubtype.
     */
    public OfficialIDIntSubtype get()
    {
      return (OfficialIDIntSubtype) super.getKey();
    }
  }

  public static final TypeListIntrinsicTypeCache<OfficialIDIntSubtype> TYPE = new TypeListIntrinsicTypeCache<OfficialIDIntSubtype>("OfficialID");

  public static final OfficialIDIntSubtypeCache TC_OFFICIALID = new OfficialIDIntSubtypeCache(TYPE, "OfficialID");

  public OfficialIDIntSubtype(ITypeList type, String code)
  {
    super(type, code);
  }

  public static OfficialIDIntSubtype getTypeKey(String code)
  {
    return (OfficialIDIntSubtype) TYPE.get().getTypeKey(code);
  }
  
  public static List<OfficialIDIntSubtype> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }
  
  /**
   * Replaces a deserialized copy with the list's instance that has the same code, so one instance
   * per code survives deserialization.
   */
  @Override
  public Object readResolve()
  {
    return getTypeKey(getCode());
  }
}
