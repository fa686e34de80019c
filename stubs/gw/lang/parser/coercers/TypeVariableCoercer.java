// Stand-in for the scripting-language runtime's coercer to a type variable's bound type (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.coercers;

import gw.config.CommonServices;
import gw.lang.reflect.IType;

public class TypeVariableCoercer extends BaseCoercer
{
  private static final TypeVariableCoercer INSTANCE = new TypeVariableCoercer();

  public static TypeVariableCoercer instance()
  {
    return INSTANCE;
  }

  public Object coerceValue( IType typeToCoerceTo, Object value )
  {
    return CommonServices.getCoercionManager().convertValue( value, typeToCoerceTo );
  }
}
