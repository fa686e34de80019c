/*
 * Represents a typekey of the ContactMatchResultType type list, whose six named codes cover
 * contact match outcomes: no match, close, possible, plausible and implausible matches, and an
 * incompatible type. Each TC_ handle pairs the shared TYPE cache with one code. Static lookups by
 * code, the full key list and readResolve all go through TYPE.get().
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.ContactMatchResultType")
public final class ContactMatchResultType extends TypeKeyImpl {
  /**
   * Typed handle for one code: get() casts the key from TypeKeyCache, so the cache given to it
   * must be this type list's TYPE.
   */
  public static class ContactMatchResultTypeCache extends TypeKeyCache {
    public ContactMatchResultTypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public ContactMatchResultType get() {
      return (ContactMatchResultType) super.getKey();
    }
  }
  public static final TypeListIntrinsicTypeCache<ContactMatchResultType> TYPE = new TypeListIntrinsicTypeCache<>("ContactMatchResultType");

  /**
   * Declared after TYPE, so TYPE is already set when static initialization builds each handle.
   */
  public static final ContactMatchResultTypeCache TC_CLOSE_MATCH = new ContactMatchResultTypeCache(TYPE, "CLOSE_MATCH");
  public static final ContactMatchResultTypeCache TC_IMPLAUSIBLE_MATCH = new ContactMatchResultTypeCache(TYPE, "IMPLAUSIBLE_MATCH");
  public static final ContactMatchResultTypeCache TC_INCOMPATIBLE_TYPE = new ContactMatchResultTypeCache(TYPE, "INCOMPATIBLE_TYPE");
  public static final ContactMatchResultTypeCache TC_NO_MATCH = new ContactMatchResultTypeCache(TYPE, "NO_MATCH");
  public static final ContactMatchResultTypeCache TC_PLAUSIBLE_MATCH = new ContactMatchResultTypeCache(TYPE, "PLAUSIBLE_MATCH");
  public static final ContactMatchResultTypeCache TC_POSSIBLE_MATCH = new ContactMatchResultTypeCache(TYPE, "POSSIBLE_MATCH");

  public ContactMatchResultType(ITypeList type, String code) {
    super(type, code);
  }

  public static ContactMatchResultType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<ContactMatchResultType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve() {
    // Swaps a deserialized instance for the key getTypeKey finds under its code.
    return getTypeKey(getCode());
  }

    
}
