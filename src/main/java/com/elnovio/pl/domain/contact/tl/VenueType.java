/*
 * Defines the VenueType typelist key and one static cached handle per code, all built on the
 * shared TYPE cache. Lookups by code, the full key list and the handles all get their keys from
 * the typelist that TYPE holds.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.VenueType")
public final class VenueType extends TypeKeyImpl {

  public final static TypeListIntrinsicTypeCache<VenueType> TYPE =
      new TypeListIntrinsicTypeCache<VenueType>("VenueType");
  /**
   * Each handle stores only TYPE and a code string, and it fetches the matching key when get() is
   * called.
   */
  public final static VenueTypeCache TC_ADR = new VenueTypeCache(TYPE, "ADR");
  public final static VenueTypeCache TC_COUNTY = new VenueTypeCache(TYPE, "County");
  public final static VenueTypeCache TC_FED = new VenueTypeCache(TYPE, "Fed");
  public final static VenueTypeCache TC_MUNI = new VenueTypeCache(TYPE, "Muni");
  public final static VenueTypeCache TC_STATE = new VenueTypeCache(TYPE, "State");
  public final static VenueTypeCache TC_STATESUP = new VenueTypeCache(TYPE, "StateSup");
  public final static VenueTypeCache TC_SUPREME = new VenueTypeCache(TYPE, "Supreme");
  public final static VenueTypeCache TC_WCAPPEALS = new VenueTypeCache(TYPE, "WcAppeals");

  public static class VenueTypeCache extends TypeKeyCache {

    public VenueTypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    /**
     * Casts the key that TypeKeyCache resolves for this code to VenueType.
     */
    public VenueType get() {
      return (VenueType) super.getKey();
    }
  }

  public VenueType(ITypeList type, String code) { super(type, code);}

  public static VenueType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<VenueType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve() {
    return getTypeKey(this.getCode());
  }
}
