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

  public static Object invokeMethod( Class<?> cls, String methodName, Class<?>[] paramTypes, Object ctx, Object[] args )
  {
    try
    {
      java.lang.reflect.Method m = cls.getDeclaredMethod( methodName, paramTypes );
      m.setAccessible( true );
      return m.invoke( ctx, args );
    }
    catch( java.lang.reflect.InvocationTargetException e )
    {
      throw e.getCause() instanceof RuntimeException ? (RuntimeException)e.getCause() : new RuntimeException( e.getCause() );
    }
    catch( ReflectiveOperationException e )
    {
      throw new RuntimeException( e );
    }
  }

  public static boolean isStructurallyAssignable( IType toType, IType fromType )
  {
    return toType.isAssignableFrom( fromType );
  }
}
