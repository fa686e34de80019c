/*
 * Typed key for the ContactSearchResultType typelist, with constants for the codes "SUCCESS" and
 * "TOO_LOOSE_SEARCH". TYPE holds the list by name, and each constant's get() resolves its code
 * through it. getTypeKey, getAllTypeKeys and readResolve each go through TYPE.get().
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.ContactSearchResultType")
public final class ContactSearchResultType extends TypeKeyImpl {
  public static class ContactSearchResultTypeCache extends TypeKeyCache {
    public ContactSearchResultTypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    /**
     * The cast throws ClassCastException if the resolved key is not a ContactSearchResultType.
     */
    public ContactSearchResultType get() {
      return (ContactSearchResultType) super.getKey();
    }
  }
  public static final TypeListIntrinsicTypeCache<ContactSearchResultType> TYPE = new TypeListIntrinsicTypeCache<>("ContactSearchResultType");

  /**
   * Both codes are upper case and must equal the typelist codes exactly. TYPE must be declared
   * before these, since static initializers run in order.
   */
  public static final ContactSearchResultTypeCache TC_SUCCESS = new ContactSearchResultTypeCache(TYPE, "SUCCESS");
  public static final ContactSearchResultTypeCache TC_TOO_LOOSE_SEARCH = new ContactSearchResultTypeCache(TYPE, "TOO_LOOSE_SEARCH");

  public ContactSearchResultType(ITypeList type, String code) {
    super(type, code);
  }

  /**
   * The code goes to the list's lookup unchanged, so TC_SUCCESS.get() and getTypeKey("SUCCESS")
   * both resolve the same code.
   */
  public static ContactSearchResultType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<ContactSearchResultType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  /**
   * Deserialization returns the list's key for this code instead of the stream copy.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }

    
}
