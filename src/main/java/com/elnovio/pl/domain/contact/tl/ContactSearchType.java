/*
 * Typed key for the ContactSearchType typelist. TYPE reaches the list by name, and TC_INTERNAL
 * pairs TYPE with "internal", which its get() resolves to a key. getTypeKey, getAllTypeKeys and
 * readResolve look keys up through TYPE.get().
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.ContactSearchType")
public final class ContactSearchType extends TypeKeyImpl {
  public static class ContactSearchTypeCache extends TypeKeyCache {
    public ContactSearchTypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    /**
     * A resolved key of another class throws ClassCastException here.
     */
    public ContactSearchType get() {
      return (ContactSearchType) super.getKey();
    }
  }
  public static final TypeListIntrinsicTypeCache<ContactSearchType> TYPE = new TypeListIntrinsicTypeCache<>("ContactSearchType");

  /**
   * This is the only constant, and its lowercase code must match the typelist code exactly. It
   * relies on TYPE being initialized above it.
   */
  public static final ContactSearchTypeCache TC_INTERNAL = new ContactSearchTypeCache(TYPE, "internal");

  public ContactSearchType(ITypeList type, String code) {
    super(type, code);
  }

  /**
   * Codes that have no constant in this class are reached through this lookup by their string.
   */
  public static ContactSearchType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<ContactSearchType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  /**
   * The stream copy is replaced by the list's key for the same code.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }

    
}
