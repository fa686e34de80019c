/*
 * Typekey class for the ProximitySearchStatus list, with named handles for the failed,
 * notyetsearchable and searchable codes. The static TYPE cache backs getTypeKey, getAllTypeKeys
 * and each handle. readResolve sends deserialized instances back through the same code lookup, so
 * all paths meet at TYPE.get().
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**Cached Type List typekey.ProximitySearchStatus
 *
 */
@TypeListName(name = "typekey.ProximitySearchStatus")
public final class ProximitySearchStatus extends TypeKeyImpl
{
  public static class ProximitySearchStatusCache extends TypeKeyCache {
    public ProximitySearchStatusCache(TypeListIntrinsicTypeCache cache, String code){super(cache, code);}

    /**
     * Casts the key that the base cache resolves for the stored code; a key of another class
     * throws ClassCastException.
     */
    public ProximitySearchStatus get(){return (ProximitySearchStatus)super.getKey();}
  }

  public static final TypeListIntrinsicTypeCache<ProximitySearchStatus> TYPE = new TypeListIntrinsicTypeCache<>("ProximitySearchStatus");
  /**
   * Each handle holds only TYPE and a code, and its key comes from get(). The handles sit after
   * TYPE because static fields initialize in textual order and an earlier handle would be given
   * null.
   */
  public static final ProximitySearchStatusCache TC_FAILED = new ProximitySearchStatusCache(TYPE, "failed");
  public static final ProximitySearchStatusCache TC_NOTYETSEARCHABLE = new ProximitySearchStatusCache(TYPE, "notyetsearchable");
  public static final ProximitySearchStatusCache TC_SEARCHABLE = new ProximitySearchStatusCache(TYPE, "searchable");

  public ProximitySearchStatus(ITypeList type,String code)
  {
    super(type, code);
  }

  public static ProximitySearchStatus getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  public static List<ProximitySearchStatus> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve()
  {
    // Java serialization returns this object in place of the one just read, keyed by its code.
    return getTypeKey(getCode());
  }
}
