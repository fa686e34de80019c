// Stand-in for the scripting-language runtime's Java method called through reflection (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JavaMethodInfo extends BaseFeatureInfo implements IMethodInfo, IMethodCallHandler
{
  private final Method _method;

  public JavaMethodInfo( ITypeInfo container, Method method )
  {
    super( container );
    _method = method;
  }

  public static Object invoke( Method method, Object ctx, Object... args )
  {
    try
    {
      method.setAccessible( true );
      return method.invoke( ctx, args );
    }
    catch( InvocationTargetException e )
    {
      Throwable cause = e.getCause();
      if( cause instanceof RuntimeException )
      {
        throw (RuntimeException)cause;
      }
      if( cause instanceof Error )
      {
        throw (Error)cause;
      }
      throw new RuntimeException( cause );
    }
    catch( IllegalAccessException e )
    {
      throw new RuntimeException( e );
    }
  }

  public Method getMethod()
  {
    return _method;
  }

  public String getName()
  {
    return _method.getName();
  }

  public boolean isStatic()
  {
    return Modifier.isStatic( _method.getModifiers() );
  }

  public IParameterInfo[] getParameters()
  {
    return JavaParameterInfo.of( this, _method.getParameters() );
  }

  public IType getReturnType()
  {
    return TypeSystem.get( _method.getReturnType() );
  }

  public IMethodCallHandler getCallHandler()
  {
    return this;
  }

  public String getReturnDescription()
  {
    return "";
  }

  public List<IExceptionInfo> getExceptions()
  {
    List<IExceptionInfo> list = new ArrayList<IExceptionInfo>();
    for( Class<?> c : _method.getExceptionTypes() )
    {
      IFeatureInfo container = this;
      list.add( new IExceptionInfo()
      {
        public IType getExceptionType()
        {
          return TypeSystem.get( c );
        }

        public String getName()
        {
          return c.getName();
        }

        public IFeatureInfo getContainer()
        {
          return container;
        }

        public IType getOwnersType()
        {
          return container.getOwnersType();
        }
      } );
    }
    return list;
  }

  public List<IAnnotationInfo> getDeclaredAnnotations()
  {
    return JavaAnnotationInfo.of( _method );
  }

  public Object handleCall( Object ctx, Object... args )
  {
    return invoke( _method, ctx, args );
  }
}
