package com.elnovio.pl.system.velocity;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.TypeSystem;

/**
 * Finds the typelist as the type typekey.&lt;name&gt; and the typekey in it by code.
 */
public class TypecodeToolImpl implements TypecodeTool
{
  public TypeKey get(String typeListName, String code)
  {
    ITypeList typeList = (ITypeList) TypeSystem.getByFullNameIfValid("typekey." + typeListName);
    if (typeList == null)
    {
      throw new IllegalArgumentException("Unknown typelist: " + typeListName);
    }
    return typeList.getTypeKey(code);
  }
}
