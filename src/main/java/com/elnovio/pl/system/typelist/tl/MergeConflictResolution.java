/*
 * Defines the key class for the type list named "typekey.MergeConflictResolution", with constants
 * for the codes "new_merged_forward", "no_conflict", "old_retained" and "user_change". Code
 * lookups, the full key list and deserialization all go through the type list that TYPE yields.
 * Each TC_ constant ties one code to TYPE so that its get() returns the matching key.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.MergeConflictResolution")
public final class MergeConflictResolution
    extends TypeKeyImpl
{
  /**
   * This must stay above the TC_ fields, because static initializers run in textual order and
   * moving it below would hand those constructors a null cache.
   */
  public final static TypeListIntrinsicTypeCache<MergeConflictResolution> TYPE = new TypeListIntrinsicTypeCache<MergeConflictResolution>("MergeConflictResolution");
  public final static MergeConflictResolutionCache TC_NEW_MERGED_FORWARD = new MergeConflictResolutionCache(TYPE, "new_merged_forward");
  public final static MergeConflictResolutionCache TC_NO_CONFLICT = new MergeConflictResolutionCache(TYPE, "no_conflict");
  public final static MergeConflictResolutionCache TC_OLD_RETAINED = new MergeConflictResolutionCache(TYPE, "old_retained");
  public final static MergeConflictResolutionCache TC_USER_CHANGE = new MergeConflictResolutionCache(TYPE, "user_change");


  public MergeConflictResolution(ITypeList type, String code)
  {
    super(type, code);
  }
  
  public static MergeConflictResolution getTypeKey(String code)
  {
    // A null from the lookup passes through unchanged. A key of another class would throw
    // ClassCastException here.
    return TYPE.get().getTypeKey(code);
  }
  
  public static List<MergeConflictResolution> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }
  
  /**
   * Java serialization swaps the freshly read object for the one returned here, so a deserialized
   * key becomes the type list's own key for the same code.
   */
  @Override
  public Object readResolve()
  {
    return getTypeKey(getCode());
  }

  
  public static class MergeConflictResolutionCache
      extends TypeKeyCache
  {
    
    public MergeConflictResolutionCache(TypeListIntrinsicTypeCache cache, String code)
    {
      super(cache, code);
    }
    
    /**
     * This casts whatever the base class resolves for this code, so a key of another class throws
     * ClassCastException.
     */
    public MergeConflictResolution get()
    {
      return (MergeConflictResolution)super.getKey();
    }
    
   }

}
