/*
 * Binds this class to the OraSQLTuningSetCaptureOpt typelist and offers its insert, merge and
 * update codes as typed constants. Lookups by code, the full list and deserialization all resolve
 * through TYPE, and each TC_ holder pairs TYPE with one lowercase code.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.OraSQLTuningSetCaptureOpt")
public final class OraSQLTuningSetCaptureOpt
    extends TypeKeyImpl
{
  /**
   * Kept before TC_INSERT, TC_MERGE and TC_UPDATE. If it were declared after them, TYPE would
   * still be null when their constructors run.
   */
  public final static TypeListIntrinsicTypeCache<OraSQLTuningSetCaptureOpt> TYPE = new TypeListIntrinsicTypeCache<OraSQLTuningSetCaptureOpt>("OraSQLTuningSetCaptureOpt");
  public final static OraSQLTuningSetCaptureOptCache TC_INSERT = new OraSQLTuningSetCaptureOptCache(TYPE, "insert");
  public final static OraSQLTuningSetCaptureOptCache TC_MERGE = new OraSQLTuningSetCaptureOptCache(TYPE, "merge");
  public final static OraSQLTuningSetCaptureOptCache TC_UPDATE = new OraSQLTuningSetCaptureOptCache(TYPE, "update");


  public OraSQLTuningSetCaptureOpt(ITypeList type, String code)
  {
    super(type, code);
  }
  
  /**
   * Returns the key that TYPE's typelist holds for this code, typed as OraSQLTuningSetCaptureOpt;
   * this class adds no check of its own.
   */
  public static OraSQLTuningSetCaptureOpt getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }
  
  public static List<OraSQLTuningSetCaptureOpt> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }
  
  /**
   * Swaps a deserialized key for the instance getTypeKey finds under its code, so the object
   * returned comes from the typelist, not the stream.
   */
  @Override
  public Object readResolve()
  {
    return getTypeKey(getCode());
  }

  
  public static class OraSQLTuningSetCaptureOptCache
      extends TypeKeyCache
  {
    
    public OraSQLTuningSetCaptureOptCache(TypeListIntrinsicTypeCache cache, String code)
    {
      super(cache, code);
    }
    
    /**
     * Casts the key that TypeKeyCache.getKey returns; a key of another class throws
     * ClassCastException.
     */
    public OraSQLTuningSetCaptureOpt get()
    {
      return (OraSQLTuningSetCaptureOpt)super.getKey();
    }
    
   }

}
