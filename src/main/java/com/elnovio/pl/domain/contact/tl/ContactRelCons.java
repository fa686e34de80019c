/*
 * Typed key for the ContactRelCons typelist. TYPE reaches the list by name, and TC_EXCLUSIVE binds
 * TYPE to the code "exclusive", which its get() resolves to a key. Code lookups, the full key list
 * and readResolve all go through TYPE.get().
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.ContactRelCons")
public final class ContactRelCons extends TypeKeyImpl {
  public static class ContactRelConsCache extends TypeKeyCache {
    public ContactRelConsCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    /**
     * Throws ClassCastException if the key found for this code is not a ContactRelCons.
     */
    public ContactRelCons get() {
      return (ContactRelCons) super.getKey();
    }
  }
  public static final TypeListIntrinsicTypeCache<ContactRelCons> TYPE = new TypeListIntrinsicTypeCache<>("ContactRelCons");

  /**
   * This is the only code exposed as a constant. Any other codes in the typelist can be reached
   * through getTypeKey only.
   */
  public static final ContactRelConsCache TC_EXCLUSIVE = new ContactRelConsCache(TYPE, "exclusive");

  public ContactRelCons(ITypeList type, String code) {
    super(type, code);
  }

  public static ContactRelCons getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<ContactRelCons> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  /**
   * A deserialized key is replaced by getTypeKey's result for its code.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }

    
}
