/*
 * Typed key for the GeocodeStatus typelist, with six named constants. TYPE holds the list by name,
 * and each constant binds TYPE to one code that its get() resolves to a key. Lookups by code, the
 * full key list and deserialization all go through TYPE.get().
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.GeocodeStatus")
public final class GeocodeStatus extends TypeKeyImpl {
  public static class GeocodeStatusCache extends TypeKeyCache {
    public GeocodeStatusCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    /**
     * The cast throws ClassCastException if the key resolved for this code is not a GeocodeStatus.
     */
    public GeocodeStatus get() {
      return (GeocodeStatus) super.getKey();
    }
  }
  public static final TypeListIntrinsicTypeCache<GeocodeStatus> TYPE = new TypeListIntrinsicTypeCache<>("GeocodeStatus");

  /**
   * The constants are listed alphabetically by code, not by geocode precision, so their order here
   * ranks nothing. The strings must match the typelist codes exactly, and TYPE must stay declared
   * above them.
   */
  public static final GeocodeStatusCache TC_CITY = new GeocodeStatusCache(TYPE, "city");
  public static final GeocodeStatusCache TC_EXACT = new GeocodeStatusCache(TYPE, "exact");
  public static final GeocodeStatusCache TC_FAILURE = new GeocodeStatusCache(TYPE, "failure");
  public static final GeocodeStatusCache TC_NONE = new GeocodeStatusCache(TYPE, "none");
  public static final GeocodeStatusCache TC_POSTALCODE = new GeocodeStatusCache(TYPE, "postalcode");
  public static final GeocodeStatusCache TC_STREET = new GeocodeStatusCache(TYPE, "street");

  public GeocodeStatus(ITypeList type, String code) {
    super(type, code);
  }

  /**
   * The string is handed to the list as given, so "postalcode" names the same code as
   * TC_POSTALCODE.
   */
  public static GeocodeStatus getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<GeocodeStatus> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  /**
   * Deserialization yields the list's key for this code rather than the stream copy.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }

    
}
