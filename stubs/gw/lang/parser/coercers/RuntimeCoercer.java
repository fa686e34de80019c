// Stand-in for the scripting-language runtime's coercer that converts through the coercion manager at run time (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.coercers;

import gw.config.CommonServices;
import gw.lang.reflect.IType;

public class RuntimeCoercer extends BaseCoercer
{
  private static final RuntimeCoercer INSTANCE = new RuntimeCoercer();

  public static RuntimeCoercer instance()
  {
    return INSTANCE;
  }

  public Object coerceValue( IType typeToCoerceTo, Object value )
  {
    return CommonServices.getCoercionManager().convertValue( value, typeToCoerceTo );
  }
}
