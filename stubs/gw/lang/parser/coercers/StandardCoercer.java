// Stand-in for the scripting-language runtime's coercer of values that need no conversion (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.coercers;

import gw.lang.reflect.IType;

public class StandardCoercer extends BaseCoercer
{
  private static final StandardCoercer INSTANCE = new StandardCoercer();

  public static StandardCoercer instance()
  {
    return INSTANCE;
  }

  public Object coerceValue( IType typeToCoerceTo, Object value )
  {
    return value;
  }
}
