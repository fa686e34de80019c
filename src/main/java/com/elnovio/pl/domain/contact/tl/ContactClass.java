/*
 * Represents a typekey of the ContactClass type list, with four named codes exposed as constant
 * handles. Each TC_ handle pairs the shared TYPE cache with one code, and its get() casts the key
 * it yields to ContactClass. getTypeKey, getAllTypeKeys and readResolve all read through
 * TYPE.get().
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.ContactClass")
public final class ContactClass extends TypeKeyImpl {
  public static class ContactClassCache extends TypeKeyCache {
    public ContactClassCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public ContactClass get() {
      return (ContactClass) super.getKey();
    }
  }
  public static final TypeListIntrinsicTypeCache<ContactClass> TYPE = new TypeListIntrinsicTypeCache<>("ContactClass");

  /**
   * These handles are declared after TYPE, so static initialization has already set TYPE when each
   * one is built.
   */
  public static final ContactClassCache TC_GENERAL = new ContactClassCache(TYPE, "general");
  public static final ContactClassCache TC_USER = new ContactClassCache(TYPE, "user");
  public static final ContactClassCache TC_VENDOR = new ContactClassCache(TYPE, "vendor");
  public static final ContactClassCache TC_VENUE = new ContactClassCache(TYPE, "venue");

  public ContactClass(ITypeList type, String code) {
    super(type, code);
  }

  public static ContactClass getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<ContactClass> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  /**
   * Replaces a deserialized copy with whatever getTypeKey returns for the same code.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }

    
}
