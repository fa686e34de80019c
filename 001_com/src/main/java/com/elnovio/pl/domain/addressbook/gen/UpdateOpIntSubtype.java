/*
 * Defines the typekey class for the UpdateOp typelist. It holds four holder constants, one per
 * code, and static lookups that ask the typelist returned by TYPE.get().
 */
package com.elnovio.pl.domain.addressbook.gen;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.SubtypeKey;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName (name = "typekey.UpdateOp")
public final class UpdateOpIntSubtype extends SubtypeKey
{
  
  /**
   * Typelist containing subtypes of UpdateOpIntSubtype.
   */
  
  public static final TypeListIntrinsicTypeCache<UpdateOpIntSubtype> TYPE = new TypeListIntrinsicTypeCache<UpdateOpIntSubtype>("UpdateOp");
  
  // Pairs the typelist cache with one code; get() narrows the key resolved by the superclass to
  // UpdateOpIntSubtype.
  public static class UpdateOpIntSubtypeCache extends TypeKeyCache {
    
    public UpdateOpIntSubtypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }
    
    public UpdateOpIntSubtype get() {
      return (UpdateOpIntSubtype) super.getKey();
    }
  }
  
  public static final UpdateOpIntSubtypeCache TC_CREATEUPDATEOP = new UpdateOpIntSubtypeCache(TYPE, "CreateUpdateOp");
  
  public static final UpdateOpIntSubtypeCache TC_DELETEUPDATEOP = new UpdateOpIntSubtypeCache(TYPE, "DeleteUpdateOp");
  
  public static final UpdateOpIntSubtypeCache TC_FIELDCHANGEUPDATEOP = new UpdateOpIntSubtypeCache(TYPE, "FieldChangeUpdateOp");
  
  // The base code UpdateOp sits in the same list beside the three subtype codes.
  public static final UpdateOpIntSubtypeCache TC_UPDATEOP = new UpdateOpIntSubtypeCache(TYPE, "UpdateOp");
  
  /**
   * Internal constructor.
   */
  public UpdateOpIntSubtype(ITypeList type, String code) {
    super(type, code);
  }
  
  /**
   * Retrieves a typekey from its code.
   */
  public static UpdateOpIntSubtype getTypeKey(String code) {
    // Asks the typelist for the key under the given code, for example "DeleteUpdateOp", and casts
    // it to this class.
    return (UpdateOpIntSubtype) TYPE.get().getTypeKey(code);
  }
  
  /**
   * Retrieves all typekeys of this category.
   */
  public static List<UpdateOpIntSubtype> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }
  
  @Override
  public Object readResolve() {
    // On deserialization the instance that was just read is replaced by the key looked up from the
    // typelist under its code.
    return getTypeKey(getCode());
  }
  
  
}
