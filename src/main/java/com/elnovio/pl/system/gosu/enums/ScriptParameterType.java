/*
 * Wraps each typekey of the ScriptParameterType typelist as a constant and indexes it by
 * unlocalized name. The map is filled in the static initializer when the class loads, so lookups
 * see the full set.
 */
package com.elnovio.pl.system.gosu.enums;

import com.elnovio.commons.util.AbstractEnumConstant;

import gw.entity.ITypeList;
import gw.entity.TypeKey;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.enums.EnumUtils;

public class ScriptParameterType extends AbstractEnumConstant {

  private static HashMap parameterTypeMap = new HashMap();

  static {
    ITypeList typeList = typekey.ScriptParameterType.TYPE.get();
    for (int i = 0; i < typeList.getTypeKeys().size(); i++) {
      TypeKey typeKey = (TypeKey) typeList.getTypeKeys().get(i);
      ScriptParameterType scriptParameterType = new ScriptParameterType(typeKey);
      parameterTypeMap.put(typeKey.getUnlocalizedName(), scriptParameterType);
    }
  }

  /**
   * Lookup is by unlocalized name, not by code; an unknown name gives null.
   */
  public static ScriptParameterType getScriptParameterTypeInstance(String fieldName) {
    return (ScriptParameterType) parameterTypeMap.get(fieldName);
  }

  private ScriptParameterType(TypeKey typeKey) {
    // The typekey code becomes the constant's code, and its unlocalized name becomes the
    // constant's name.
    super(typeKey.getCode(), typeKey.getUnlocalizedName());
  }

  public static List getScriptParameterTypes() {
    // Delegates to commons-lang EnumUtils to list the constants of this class.
    return EnumUtils.getEnumList(ScriptParameterType.class);
  }

}
