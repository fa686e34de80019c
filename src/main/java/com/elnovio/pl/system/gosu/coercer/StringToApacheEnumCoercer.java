/*
 * Looks up an Apache commons-lang enum constant. The value is turned into a string, lowercased,
 * and passed to EnumUtils.getEnum on the target's Java class.
 */
package com.elnovio.pl.system.gosu.coercer;

import gw.config.CommonServices;
import gw.lang.parser.coercers.BaseCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import org.apache.commons.lang.enums.EnumUtils;

public class StringToApacheEnumCoercer extends BaseCoercer {
  public Object coerceValue( IType typeToCoerceTo, Object value )
  {
    // Lowercasing means that input "ACTIVE" looks up the name "active". Constants whose names
    // contain uppercase letters are therefore never matched.
    String name = CommonServices.getCoercionManager().makeStringFrom( value ).toLowerCase();
    Class enumType = (( IJavaType )typeToCoerceTo).getIntrinsicClass();
    // Initializing the class runs its static initializers, which create and register the enum
    // constants. Without this step the lookup could find none.
    try {
      // ensure enum class loaded
      Class.forName( enumType.getName(), true, enumType.getClassLoader() );
    }
    catch( ClassNotFoundException e ) {
      throw new RuntimeException( e );
    }
    // Returns null when no constant has that name.
    return EnumUtils.getEnum( enumType, name );
  }

  public boolean isExplicitCoercion() {
    return false;
  }

  /**
   * Returning false means null values are not passed to this coercer.
   */
  public boolean handlesNull() {
    return false;
  }

  /**
   * The same priority of 1 is returned for every pair of types.
   */
  public int getPriority(IType to, IType from) {
    return 1;
  }

  public static StringToApacheEnumCoercer instance()
  {
    return INSTANCE;
  }

  private static final StringToApacheEnumCoercer INSTANCE = new StringToApacheEnumCoercer();
}
