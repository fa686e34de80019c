// Stand-in for the scripting-language runtime's runtime helper of compiled "as" casts (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.ir.transform.expression;

import gw.lang.parser.ICoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class TypeAsTransformer
{
  public static Object coerceValue( Object value, IType type, ICoercer coercer )
  {
    if( value == null || type.isAssignableFrom( TypeSystem.getFromObject( value ) ) )
    {
      return value;
    }
    return coercer.coerceValue( type, value );
  }

  public static boolean convertToPrimitiveFromBoxOrString_boolean( Object value )
  {
    return value instanceof Boolean ? (Boolean)value : value != null && Boolean.parseBoolean( value.toString() );
  }
}
