/*
 * Typed key for the ContactLinkStatusType typelist. TYPE names the list, and each TC_ constant
 * pairs TYPE with one code; its get() resolves that code to a key through the base cache.
 * getTypeKey and getAllTypeKeys both go through TYPE.get(), and readResolve sends deserialized
 * keys through that same lookup.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.ContactLinkStatusType")
public final class ContactLinkStatusType extends TypeKeyImpl {
  public static class ContactLinkStatusTypeCache extends TypeKeyCache {
    public ContactLinkStatusTypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    /**
     * The cast throws ClassCastException if the key resolved for this code is not a
     * ContactLinkStatusType.
     */
    public ContactLinkStatusType get() {
      return (ContactLinkStatusType) super.getKey();
    }
  }
  public static final TypeListIntrinsicTypeCache<ContactLinkStatusType> TYPE = new TypeListIntrinsicTypeCache<>("ContactLinkStatusType");

  /**
   * These codes use upper case with underscores, unlike the lowercase codes in sibling typelists,
   * and must match exactly. These constructors read TYPE during static initialization, so TYPE has
   * to be declared first.
   */
  public static final ContactLinkStatusTypeCache TC_IN_SYNC = new ContactLinkStatusTypeCache(TYPE, "IN_SYNC");
  public static final ContactLinkStatusTypeCache TC_NOT_FOUND = new ContactLinkStatusTypeCache(TYPE, "NOT_FOUND");
  public static final ContactLinkStatusTypeCache TC_OUT_OF_SYNC = new ContactLinkStatusTypeCache(TYPE, "OUT_OF_SYNC");

  public ContactLinkStatusType(ITypeList type, String code) {
    super(type, code);
  }

  public static ContactLinkStatusType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<ContactLinkStatusType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  /**
   * Deserialization returns the key the list gives for this code, in place of the object read from
   * the stream.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }

    
}
