/*
 * Represents a typekey of the AddressType type list, with no named codes, so every lookup goes by
 * code or over the whole list through the shared TYPE cache.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.AddressType")
public final class AddressType extends TypeKeyImpl {
  public static class AddressTypeCache extends TypeKeyCache {
    public AddressTypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    /**
     * Casts the key from TypeKeyCache, so the cache passed in must belong to the AddressType list.
     */
    public AddressType get() {
      return (AddressType) super.getKey();
    }
  }
  public static final TypeListIntrinsicTypeCache<AddressType> TYPE = new TypeListIntrinsicTypeCache<>("AddressType");

  public AddressType(ITypeList type, String code) {
    super(type, code);
  }

  public static AddressType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<AddressType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  /**
   * Serialization hook: a deserialized copy is swapped for whatever getTypeKey returns for the
   * same code.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }

    
}
