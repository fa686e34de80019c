/*
 * Typed key for the ContactRel typelist. TYPE holds the list by name, and each nested-cache
 * constant binds TYPE to one code so that get() yields the matching key. Lookups by code, the full
 * key list and deserialization all pass through TYPE.get().
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.ContactRel")
public final class ContactRel extends TypeKeyImpl {
  public static class ContactRelCache extends TypeKeyCache {
    public ContactRelCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    /**
     * get() casts the key from the base cache, so a key of another class throws
     * ClassCastException.
     */
    public ContactRel get() {
      return (ContactRel) super.getKey();
    }
  }
  public static final TypeListIntrinsicTypeCache<ContactRel> TYPE = new TypeListIntrinsicTypeCache<>("ContactRel");

  /**
   * The codes are lowercase words with no separators, and a constant's string must match the
   * typelist code exactly. TYPE must precede these lines, or the constructors would receive null
   * during class initialization.
   */
  public static final ContactRelCache TC_COLLECTIONAGENCY = new ContactRelCache(TYPE, "collectionagency");
  public static final ContactRelCache TC_EMPLOYER = new ContactRelCache(TYPE, "employer");
  public static final ContactRelCache TC_GUARDIAN = new ContactRelCache(TYPE, "guardian");
  public static final ContactRelCache TC_PRIMARYCONTACT = new ContactRelCache(TYPE, "primarycontact");
  public static final ContactRelCache TC_THIRDPARTYINSURER = new ContactRelCache(TYPE, "thirdpartyinsurer");

  public ContactRel(ITypeList type, String code) {
    super(type, code);
  }

  /**
   * The code string goes to the list's lookup unchanged; a caller passing "employer" asks for the
   * same code that TC_EMPLOYER holds.
   */
  public static ContactRel getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<ContactRel> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  /**
   * Deserialization swaps the stream copy for the key the list holds for its code.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }

    
}
