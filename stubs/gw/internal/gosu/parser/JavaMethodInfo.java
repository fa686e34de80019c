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
import gw.lang.javadoc.IDocRef;
import gw.lang.javadoc.IMethodNode;
import gw.lang.javadoc.IParamNode;
import gw.lang.parser.IExpression;
import gw.lang.parser.TypeVarToTypeMap;
import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.lang.reflect.java.IJavaClassMethod;
import gw.lang.reflect.java.IJavaMethodInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JavaMethodInfo extends BaseFeatureInfo implements IJavaMethodInfo, IMethodCallHandler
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

  public IJavaClassMethod getMethod()
  {
    return new IJavaClassMethod()
    {
      public String getName() { return _method.getName(); }
      public Class[] getParameterTypes() { return _method.getParameterTypes(); }
      public Class getReturnType() { return _method.getReturnType(); }
    };
  }

  public Method getRawMethod()
  {
    return _method;
  }

  public int getModifiers()
  {
    return _method.getModifiers();
  }

  public boolean isDefaultImpl()
  {
    return _method.isDefault();
  }

  public IGenericTypeVariable[] getTypeVariables()
  {
    java.lang.reflect.TypeVariable<Method>[] vars = _method.getTypeParameters();
    IGenericTypeVariable[] result = new IGenericTypeVariable[vars.length];
    for( int i = 0; i < vars.length; i++ )
    {
      String name = vars[i].getName();
      // As in JavaType, only the first bound is kept, and a generic bound such as Comparable<T>
      // turns into Object in this stub, unlike Gosu, which keeps the parameterized bound.
      java.lang.reflect.Type bound = vars[i].getBounds()[0];
      IType boundType = TypeSystem.get( bound instanceof Class ? (Class<?>)bound : Object.class );
      result[i] = new IGenericTypeVariable()
      {
        public String getName() { return name; }
        public IType getBoundingType() { return boundType; }
      };
    }
    return result;
  }

  /** Java-backed types are raw here: type arguments do not change the declared types. */
  public IType getParameterizedReturnType( IType... typeParams )
  {
    return getReturnType();
  }

  public IType[] getParameterizedParameterTypes( IType... typeParams )
  {
    IType[] types = new IType[_method.getParameterCount()];
    for( int i = 0; i < types.length; i++ )
    {
      types[i] = TypeSystem.get( _method.getParameterTypes()[i] );
    }
    return types;
  }

  public IType[] getParameterizedParameterTypes2( IType ownersType, IType... typeParams )
  {
    return getParameterizedParameterTypes( typeParams );
  }

  /** Binds each of the method's type variables that a parameter is declared as to that argument's type. */
  public TypeVarToTypeMap inferTypeParametersFromArgumentTypes( IType... argTypes )
  {
    TypeVarToTypeMap map = new TypeVarToTypeMap();
    java.lang.reflect.Type[] params = _method.getGenericParameterTypes();
    for( int i = 0; i < params.length && argTypes != null && i < argTypes.length; i++ )
    {
      // Only a parameter declared as a bare type variable binds it; a variable nested in a
      // parameter, as T in List<T> or T[], stays unbound in this stub, while Gosu infers it
      // through the nested type as well.
      if( params[i] instanceof java.lang.reflect.TypeVariable && map.get( ((java.lang.reflect.TypeVariable)params[i]).getName() ) == null )
      {
        map.put( ((java.lang.reflect.TypeVariable)params[i]).getName(), argTypes[i] );
      }
    }
    return map;
  }

  public TypeVarToTypeMap inferTypeParametersFromArgumentTypes2( IType owningParameterizedType, IType... argTypes )
  {
    return inferTypeParametersFromArgumentTypes( argTypes );
  }

  public boolean hasAnnotationDefault()
  {
    return _method.getDefaultValue() != null;
  }

  public Object getAnnotationDefault()
  {
    return _method.getDefaultValue();
  }

  /** Compiled Java classes carry no documentation. */
  public IDocRef<IMethodNode> getMethodDocs()
  {
    return () -> null;
  }

  public IDocRef<IParamNode> getDocsForParam( int paramIndex )
  {
    return () -> null;
  }

  public String getShortDescription()
  {
    return getDescription();
  }

  public IExpression[] getDefaultValueExpressions()
  {
    return IExpression.EMPTY_ARRAY;
  }
}
