// Stand-in for the scripting-language runtime's Java constructor called through reflection (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorHandler;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class JavaConstructorInfo extends BaseFeatureInfo implements IConstructorInfo, IConstructorHandler
{
  private final Constructor<?> _ctor;

  public JavaConstructorInfo( ITypeInfo container, Constructor<?> ctor )
  {
    super( container );
    _ctor = ctor;
  }

  public String getName()
  {
    return _ctor.getDeclaringClass().getSimpleName();
  }

  public IType getType()
  {
    return getOwnersType();
  }

  public IParameterInfo[] getParameters()
  {
    return JavaParameterInfo.of( this, _ctor.getParameters() );
  }

  public IConstructorHandler getConstructor()
  {
    return this;
  }

  public List<IExceptionInfo> getExceptions()
  {
    // Always empty in this stub, even when the constructor declares thrown exceptions, unlike
    // Gosu's JavaConstructorInfo, which lists them.
    return Collections.emptyList();
  }

  public List<IAnnotationInfo> getDeclaredAnnotations()
  {
    return JavaAnnotationInfo.of( _ctor );
  }

  public Object newInstance( Object... args )
  {
    try
    {
      _ctor.setAccessible( true );
      return _ctor.newInstance( args );
    }
    catch( InvocationTargetException e )
    {
      if( e.getCause() instanceof RuntimeException )
      {
        throw (RuntimeException)e.getCause();
      }
      throw new RuntimeException( e.getCause() );
    }
    catch( ReflectiveOperationException e )
    {
      throw new RuntimeException( e );
    }
  }
}
