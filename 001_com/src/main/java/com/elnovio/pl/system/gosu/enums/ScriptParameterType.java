/*
 * Creates, at class load, one constant for each type key of the ScriptParameterType typelist, kept
 * in a static map by the key's unlocalized name that getScriptParameterTypeInstance reads.
 */
package com.elnovio.pl.system.gosu.enums;

import com.elnovio.commons.util.AbstractEnumConstant;

import gw.entity.ITypeList;
import gw.entity.TypeKey;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.enums.EnumUtils;

/**
 * Enum constants built from the entries of the ScriptParameterType typelist,
 * looked up by their unlocalized name.
 */
public class ScriptParameterType extends AbstractEnumConstant
{
  private static HashMap parameterTypeMap = new HashMap();
  static
  {
    ITypeList typeList = com.elnovio.pl.system.gosu.entity.tl.ScriptParameterType.TYPE.get();
    for( int i = 0; i < typeList.getTypeKeys().size(); i++ )
    {
      TypeKey typeKey = (TypeKey)typeList.getTypeKeys().get( i );
      ScriptParameterType scriptParameterType = new ScriptParameterType( typeKey );
      // Two keys with the same unlocalized name leave only the later constant in the map.
      parameterTypeMap.put( typeKey.getUnlocalizedName(), scriptParameterType);
    }
  }

  public static ScriptParameterType getScriptParameterTypeInstance(String fieldName)
  {
    // A name with no entry in the map yields null.
    return (ScriptParameterType) parameterTypeMap.get(fieldName);
  }

  private ScriptParameterType(TypeKey typeKey)
  {
    // The key's code is the first constructor argument and its unlocalized name the second.
    super(typeKey.getCode(), typeKey.getUnlocalizedName());
  }

  public static List getScriptParameterTypes()
  {
    return EnumUtils.getEnumList(ScriptParameterType.class);
  }
}
