// Stand-in for the scripting-language runtime's value coercer (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.parser.coercers.BaseCoercer;
import gw.lang.reflect.IType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public interface ICoercer
{
  ICoercer IDENTITY_COERCER = BaseCoercer.of( ( type, value ) -> value );
  ICoercer STRING_COERCER = BaseCoercer.of( ( type, value ) -> StandardCoercionManager.INSTANCE.makeStringFrom( value ) );
  ICoercer STRING_BUFFER_COERCER = BaseCoercer.of( ( type, value ) -> value == null ? null : new StringBuffer( value.toString() ) );
  ICoercer STRING_BUILDER_COERCER = BaseCoercer.of( ( type, value ) -> value == null ? null : new StringBuilder( value.toString() ) );
  ICoercer DATE_COERCER = BaseCoercer.of( ( type, value ) -> StandardCoercionManager.INSTANCE.makeDateFrom( value ) );
  ICoercer BIG_DECIMAL_COERCER = BaseCoercer.of( ( type, value ) -> StandardCoercionManager.INSTANCE.makeBigDecimalFrom( value ) );
  ICoercer BIG_INTEGER_COERCER = BaseCoercer.of( ( type, value ) -> StandardCoercionManager.INSTANCE.makeBigIntegerFrom( value ) );

  Object coerceValue( IType typeToCoerceTo, Object value );

  default boolean warnIfImplicit()
  {
    return false;
  }

  default boolean handlesNull()
  {
    return false;
  }

  /**
   * This default returns 0 for any pair of types, so a coercer that keeps it ranks no higher than
   * another, whereas the runtime's coercers give their own priority for each pair.
   */
  default int getPriority( IType to, IType from )
  {
    return 0;
  }
}
