/*
 * Gives ContactRoleCategory typelist codes a Java type; every static lookup reads from TYPE, which
 * is built from the typelist name "ContactRoleCategory", and readResolve reuses that lookup.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Typekey for ContactRoleCategory. Since no constants are declared, code strings passed to
 * getTypeKey are the only way in.
 */
@TypeListName(name = "typekey.ContactRoleCategory")
public final class ContactRoleCategory extends TypeKeyImpl {
  public static class ContactRoleCategoryCache extends TypeKeyCache {
    public ContactRoleCategoryCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public ContactRoleCategory get() {
      return (ContactRoleCategory) super.getKey();
    }
  }
  /**
   * Shared by getTypeKey, getAllTypeKeys and readResolve; each of them calls get() on it per call
   * rather than keeping its own list.
   */
  public static final TypeListIntrinsicTypeCache<ContactRoleCategory> TYPE = new TypeListIntrinsicTypeCache<>("ContactRoleCategory");

  public ContactRoleCategory(ITypeList type, String code) {
    super(type, code);
  }

  /**
   * Delegates to the typelist resolved through TYPE, so the answer for an unknown code depends on
   * that typelist's getTypeKey.
   */
  public static ContactRoleCategory getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<ContactRoleCategory> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }

    
}
