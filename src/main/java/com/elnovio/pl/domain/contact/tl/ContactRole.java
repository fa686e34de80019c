/*
 * Models codes of the ContactRole typelist as typed keys; lookups by code and the full listing
 * both go through the static TYPE cache, and deserialization also ends in that lookup.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Typekey for the ContactRole typelist. There are no TC_ constants, so every lookup goes by code
 * through TYPE.
 */
@TypeListName(name = "typekey.ContactRole")
public final class ContactRole extends TypeKeyImpl {
  /**
   * Typed holder that pairs TYPE with a code and casts the key it resolves to ContactRole.
   */
  public static class ContactRoleCache extends TypeKeyCache {
    public ContactRoleCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public ContactRole get() {
      return (ContactRole) super.getKey();
    }
  }
  public static final TypeListIntrinsicTypeCache<ContactRole> TYPE = new TypeListIntrinsicTypeCache<>("ContactRole");

  public ContactRole(ITypeList type, String code) {
    super(type, code);
  }

  public static ContactRole getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<ContactRole> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  /**
   * A deserialized key is swapped for the result of getTypeKey on its own code.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }

    
}
