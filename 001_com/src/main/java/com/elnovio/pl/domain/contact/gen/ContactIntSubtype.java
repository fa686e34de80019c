/*
 * Typekey for the Contact subtypes. It holds a shared TYPE cache for the "Contact" type list, one
 * cache constant per subtype code, and static lookups by code or over all keys. readResolve sends
 * deserialized instances back through the same code lookup.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.SubtypeKey;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.Contact")
public final class ContactIntSubtype
  extends SubtypeKey
{
  /**
   * Wraps TypeKeyCache so that get() returns the key already cast to ContactIntSubtype. The cast
   * fails if the list maps the code to an object of another class.
   */
  public static class ContactIntSubtypeCache
    extends TypeKeyCache
  {
    public ContactIntSubtypeCache(TypeListIntrinsicTypeCache cache, String code){
      super(cache,code);
    }
    public ContactIntSubtype get(){
      return (ContactIntSubtype)super.getKey();
    }
  }
  public static final TypeListIntrinsicTypeCache<ContactIntSubtype> TYPE = new TypeListIntrinsicTypeCache<ContactIntSubtype>("Contact");
  /**
   * Each constant pairs TYPE with one subtype code, for example "Company". Calling get() on
   * TC_COMPANY yields the ContactIntSubtype that the type list holds for that code.
   */
  public static final ContactIntSubtypeCache TC_COMPANY = new ContactIntSubtypeCache(TYPE,"Company");
  public static final ContactIntSubtypeCache TC_COMPANYVENDOR = new ContactIntSubtypeCache(TYPE,"CompanyVendor");
  public static final ContactIntSubtypeCache TC_CONTACT = new ContactIntSubtypeCache(TYPE,"Contact");
  public static final ContactIntSubtypeCache TC_LEGALVENUE = new ContactIntSubtypeCache(TYPE,"LegalVenue");
  public static final ContactIntSubtypeCache TC_PERSON = new ContactIntSubtypeCache(TYPE,"Person");
  public static final ContactIntSubtypeCache TC_PERSONVENDOR = new ContactIntSubtypeCache(TYPE,"PersonVendor");
  public static final ContactIntSubtypeCache TC_PLACE = new ContactIntSubtypeCache(TYPE,"Place");
  public static final ContactIntSubtypeCache TC_USERCONTACT = new ContactIntSubtypeCache(TYPE,"UserContact");
  public ContactIntSubtype(ITypeList type, String code){
    super(type,code);
  }
  /**
   * Looks up by the exact code string in the type list held by TYPE, then casts the result to this
   * class.
   */
  public static ContactIntSubtype getTypeKey(String code){
    return (ContactIntSubtype)TYPE.get().getTypeKey(code);
  }
  public static List<ContactIntSubtype> getAllTypeKeys(){
    // Passes true to getTypeKeys on the same type list that getTypeKey and every TC_ constant use.
    return TYPE.get().getTypeKeys(true);
  }
/**
 * Resolves a deserialized instance to the shared type key with the same code.
 */
  public Object readResolve(){
    return getTypeKey(this.getCode());
  }
}
