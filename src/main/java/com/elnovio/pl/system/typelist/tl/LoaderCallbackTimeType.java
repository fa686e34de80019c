/*
 * Maps the three loader callback time codes of the LoaderCallbackTimeType typelist to typed keys.
 * Every static lookup, the deserialization hook and each TC_ holder reach keys through the one
 * TYPE cache, so they all resolve codes against the same typelist.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.LoaderCallbackTimeType")
public final class LoaderCallbackTimeType
    extends TypeKeyImpl
{
  /**
   * TYPE is declared ahead of the TC_ constants on purpose. Static fields initialise in textual
   * order, so moving it below them would hand each cache a null.
   */
  public final static TypeListIntrinsicTypeCache<LoaderCallbackTimeType> TYPE = new TypeListIntrinsicTypeCache<LoaderCallbackTimeType>("LoaderCallbackTimeType");
  /**
   * Field names are the lowercase codes upper-cased; the string passed here, not the field name,
   * selects the key.
   */
  public final static LoaderCallbackTimeTypeCache TC_AFTERINSERTSELECTS = new LoaderCallbackTimeTypeCache(TYPE, "afterinsertselects");
  public final static LoaderCallbackTimeTypeCache TC_BEFOREIDGENERATION = new LoaderCallbackTimeTypeCache(TYPE, "beforeidgeneration");
  public final static LoaderCallbackTimeTypeCache TC_BEFOREINSERTSELECTS = new LoaderCallbackTimeTypeCache(TYPE, "beforeinsertselects");


  public LoaderCallbackTimeType(ITypeList type, String code)
  {
    super(type, code);
  }
  
  public static LoaderCallbackTimeType getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }
  
  public static List<LoaderCallbackTimeType> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }
  
  /**
   * Serialization hook: the object read back is replaced by whatever getTypeKey returns for its
   * code, so callers receive the typelist's instance rather than the copy from the stream.
   */
  @Override
  public Object readResolve()
  {
    return getTypeKey(getCode());
  }

  
  public static class LoaderCallbackTimeTypeCache
      extends TypeKeyCache
  {
    
    public LoaderCallbackTimeTypeCache(TypeListIntrinsicTypeCache cache, String code)
    {
      super(cache, code);
    }
    
    public LoaderCallbackTimeType get()
    {
      return (LoaderCallbackTimeType)super.getKey();
    }
    
   }

}
