// Stand-in for the scripting-language runtime's runtime helpers of compiled scripts (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.runtime;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class GosuRuntimeMethods
{
  public static IType getType( Object obj )
  {
    return TypeSystem.get( obj.getClass() );
  }

  public static IType typeof( Object obj )
  {
    return TypeSystem.getFromObject( obj );
  }

  public static boolean isStructurallyAssignable( IType toType, IType fromType )
  {
    return toType.isAssignableFrom( fromType );
  }
}
