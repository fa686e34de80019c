/*
 * Wraps a String value in an EncryptedString. The target type is ignored, and the value must be a
 * String.
 */
package com.elnovio.pl.system.gosu.coercer;

import gw.lang.EncryptedString;
import gw.lang.parser.coercers.StandardCoercer;
import gw.lang.reflect.IType;

public class StringToEncryptedStringCoercer extends StandardCoercer {
  public Object coerceValue( IType typeToCoerceTo, Object value )
  {
    return new EncryptedString( (String) value );
  }

  public static StringToEncryptedStringCoercer instance()
  {
    return INSTANCE;
  }

  private static final StringToEncryptedStringCoercer INSTANCE = new StringToEncryptedStringCoercer();
}
