// Stand-in for the scripting-language runtime's coercer to a primitive type (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.coercers;

import gw.config.CommonServices;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.function.Supplier;

public class BasePrimitiveCoercer extends BaseCoercer
{
  private static final BasePrimitiveCoercer INT_P = new BasePrimitiveCoercer( int.class );

  public static final Supplier<BasePrimitiveCoercer> IntPCoercer = () -> INT_P;

  private final Class<?> _primitive;

  public BasePrimitiveCoercer( Class<?> primitive )
  {
    _primitive = primitive;
  }

  public Object coerceValue( IType typeToCoerceTo, Object value )
  {
    return CommonServices.getCoercionManager().convertValue( value, TypeSystem.get( _primitive ) );
  }
}
