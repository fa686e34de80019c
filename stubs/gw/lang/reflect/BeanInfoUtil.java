// Stand-in for the scripting-language runtime's builders of java.beans method descriptors (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;

public class BeanInfoUtil
{
  public static MethodDescriptor buildMethodDescriptor( Class<?> cls, String methodName, String[] paramNames, Class<?>[] paramTypes )
  {
    try
    {
      ParameterDescriptor[] params = new ParameterDescriptor[paramNames.length];
      for( int i = 0; i < params.length; i++ )
      {
        params[i] = new ParameterDescriptor();
        params[i].setName( paramNames[i] );
        params[i].setDisplayName( paramNames[i] );
      }
      return new MethodDescriptor( cls.getMethod( methodName, paramTypes ), params );
    }
    catch( NoSuchMethodException e )
    {
      throw new IllegalArgumentException( e );
    }
  }

  public static MethodDescriptor buildHiddenMethodDescriptor( Class<?> cls, String methodName, String[] paramNames, Class<?>[] paramTypes )
  {
    MethodDescriptor md = buildMethodDescriptor( cls, methodName, paramNames, paramTypes );
    md.setHidden( true );
    return md;
  }

  public static MethodDescriptor buildScriptableDeprecatedMethodDescriptor( Class<?> cls, String methodName, String[] paramNames, Class<?>[] paramTypes )
  {
    MethodDescriptor md = buildMethodDescriptor( cls, methodName, paramNames, paramTypes );
    md.setValue( "deprecated", Boolean.TRUE );
    return md;
  }
}
