/*
 * Gives typed access to the two codes of the MergeConflictStrategy typelist, merge_new_forward and
 * retain_old. The TC_ holders, getTypeKey, getAllTypeKeys and readResolve all go through TYPE,
 * which is the only shared state.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.MergeConflictStrategy")
public final class MergeConflictStrategy
    extends TypeKeyImpl
{
  /**
   * Static fields initialise in order, so TYPE has to come before the two TC_ caches that take it.
   */
  public final static TypeListIntrinsicTypeCache<MergeConflictStrategy> TYPE = new TypeListIntrinsicTypeCache<MergeConflictStrategy>("MergeConflictStrategy");
  public final static MergeConflictStrategyCache TC_MERGE_NEW_FORWARD = new MergeConflictStrategyCache(TYPE, "merge_new_forward");
  public final static MergeConflictStrategyCache TC_RETAIN_OLD = new MergeConflictStrategyCache(TYPE, "retain_old");


  public MergeConflictStrategy(ITypeList type, String code)
  {
    super(type, code);
  }
  
  /**
   * Resolving the code, including an unknown one, is left to the typelist behind TYPE.
   */
  public static MergeConflictStrategy getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }
  
  public static List<MergeConflictStrategy> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }
  
  /**
   * Replaces a deserialized copy with the key getTypeKey returns for the same code.
   */
  @Override
  public Object readResolve()
  {
    return getTypeKey(getCode());
  }

  
  public static class MergeConflictStrategyCache
      extends TypeKeyCache
  {
    
    public MergeConflictStrategyCache(TypeListIntrinsicTypeCache cache, String code)
    {
      super(cache, code);
    }
    
    /**
     * Narrows the generic key from TypeKeyCache.getKey to MergeConflictStrategy; any other key
     * class makes the cast throw ClassCastException.
     */
    public MergeConflictStrategy get()
    {
      return (MergeConflictStrategy)super.getKey();
    }
    
   }

}
