// Stand-in for the scripting-language runtime's base of the value coercers (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.coercers;

import gw.lang.parser.ICoercer;
import gw.lang.reflect.IType;

import java.util.function.BiFunction;

public abstract class BaseCoercer implements ICoercer
{
  public static BaseCoercer of( BiFunction<IType, Object, Object> fn )
  {
    return new BaseCoercer()
    {
      public Object coerceValue( IType typeToCoerceTo, Object value )
      {
        return fn.apply( typeToCoerceTo, value );
      }
    };
  }

  public boolean warnIfImplicit()
  {
    return false;
  }

  public boolean handlesNull()
  {
    return false;
  }

  public boolean isExplicitCoercion()
  {
    return false;
  }

  public int getPriority( IType to, IType from )
  {
    return 0;
  }
}
