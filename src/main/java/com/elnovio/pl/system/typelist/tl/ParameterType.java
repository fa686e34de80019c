/*
 * Defines the key class for the type list named "typekey.ParameterType", with constants for the
 * codes "Boolean", "Datetime", "Integer", "LongText" and "String". Code lookups, the full key list
 * and deserialization all go through the type list held by TYPE, and each TC_ constant ties one of
 * these codes to TYPE for typed access.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.ParameterType")
public final class ParameterType
    extends TypeKeyImpl
{
  /**
   * This must stay above the TC_ fields, since static initializers run in textual order and the
   * constants below receive it in their constructors.
   */
  public final static TypeListIntrinsicTypeCache<ParameterType> TYPE = new TypeListIntrinsicTypeCache<ParameterType>("ParameterType");
  public final static ParameterTypeCache TC_BOOLEAN = new ParameterTypeCache(TYPE, "Boolean");
  public final static ParameterTypeCache TC_DATETIME = new ParameterTypeCache(TYPE, "Datetime");
  public final static ParameterTypeCache TC_INTEGER = new ParameterTypeCache(TYPE, "Integer");
  public final static ParameterTypeCache TC_LONGTEXT = new ParameterTypeCache(TYPE, "LongText");
  public final static ParameterTypeCache TC_STRING = new ParameterTypeCache(TYPE, "String");


  public ParameterType(ITypeList type, String code)
  {
    super(type, code);
  }
  
  /**
   * The lookup result is cast to ParameterType, so a key of another class would throw
   * ClassCastException.
   */
  public static ParameterType getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }
  
  public static List<ParameterType> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }
  
  @Override
  public Object readResolve()
  {
    // Deserialization returns the type list's own key for this code in place of the object just
    // read.
    return getTypeKey(getCode());
  }

  
  public static class ParameterTypeCache
      extends TypeKeyCache
  {
    
    public ParameterTypeCache(TypeListIntrinsicTypeCache cache, String code)
    {
      super(cache, code);
    }
    
    public ParameterType get()
    {
      return (ParameterType)super.getKey();
    }
    
   }

}
