// Stand-in for the scripting-language runtime's members of a Java-backed type, read through reflection (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class JavaTypeInfo implements ITypeInfo
{
  private final JavaType _type;
  private List<IPropertyInfo> _properties;
  private List<IMethodInfo> _methods;
  private List<IConstructorInfo> _constructors;

  public JavaTypeInfo( JavaType type )
  {
    _type = type;
  }

  public String getName()
  {
    return _type.getName();
  }

  public IFeatureInfo getContainer()
  {
    return null;
  }

  public IType getOwnersType()
  {
    return _type;
  }

  public List<IAnnotationInfo> getDeclaredAnnotations()
  {
    List<IAnnotationInfo> annotations = JavaAnnotationInfo.of( _type.getBackingClass() );
    annotations.addAll( GosuAnnotationInfo.of( _type.getBackingClass() ) );
    return annotations;
  }

  public synchronized List<? extends IPropertyInfo> getProperties()
  {
    if( _properties == null )
    {
      List<IPropertyInfo> props = new ArrayList<IPropertyInfo>();
      try
      {
        Class<?> cls = _type.getBackingClass();
        // The introspector leaves out what an interface inherits, so each super-interface is read too; names differing only in case are one property.
        java.util.Set<String> names = new java.util.HashSet<String>();
        for( Class<?> c : cls.isInterface() ? interfacesOf( cls ) : java.util.Collections.<Class<?>>singletonList( cls ) )
        {
          BeanInfo info = c.isInterface() ? Introspector.getBeanInfo( c ) : Introspector.getBeanInfo( c, null );
          for( PropertyDescriptor pd : info.getPropertyDescriptors() )
          {
            String name = pd.getName().isEmpty() ? "" : Character.toUpperCase( pd.getName().charAt( 0 ) ) + pd.getName().substring( 1 );
            if( pd.getPropertyType() != null && !"class".equals( pd.getName() ) && names.add( name.toLowerCase() ) )
            {
              props.add( new JavaPropertyInfo( this, name, pd ) );
            }
          }
          // Like the runtime, an is-getter of a Boolean (not only of a boolean) reads a property.
          for( java.lang.reflect.Method m : c.getDeclaredMethods() )
          {
            String name = m.getName().length() > 2 ? m.getName().substring( 2 ) : "";
            if( m.getName().startsWith( "is" ) && m.getParameterCount() == 0 && m.getReturnType() == Boolean.class && names.add( name.toLowerCase() ) )
            {
              props.add( new JavaPropertyInfo( this, name, new PropertyDescriptor( name, m, null ) ) );
            }
          }
        }
      }
      catch( IntrospectionException e )
      {
        throw new RuntimeException( e );
      }
      _properties = props;
    }
    return _properties;
  }

  /** The interface and all it extends, nearest first. */
  private static List<Class<?>> interfacesOf( Class<?> cls )
  {
    List<Class<?>> result = new ArrayList<Class<?>>();
    result.add( cls );
    for( int i = 0; i < result.size(); i++ )
    {
      for( Class<?> s : result.get( i ).getInterfaces() )
      {
        if( !result.contains( s ) )
        {
          result.add( s );
        }
      }
    }
    return result;
  }

  public IPropertyInfo getProperty( CharSequence propName )
  {
    for( IPropertyInfo pi : getProperties() )
    {
      if( pi.getName().equalsIgnoreCase( propName.toString() ) )
      {
        return pi;
      }
    }
    // A static getter (which the introspector leaves out) reads a static property, as in the runtime.
    for( Method m : _type.getBackingClass().getMethods() )
    {
      if( Modifier.isStatic( m.getModifiers() ) && m.getParameterCount() == 0 && m.getName().equalsIgnoreCase( "get" + propName ) )
      {
        try
        {
          return new JavaPropertyInfo( this, propName.toString(), new PropertyDescriptor( propName.toString(), m, null ) );
        }
        catch( IntrospectionException e )
        {
          throw new RuntimeException( e );
        }
      }
    }
    return null;
  }

  public CharSequence getRealPropertyName( CharSequence propName )
  {
    IPropertyInfo pi = getProperty( propName );
    return pi == null ? propName : pi.getName();
  }

  public synchronized List<? extends IMethodInfo> getMethods()
  {
    if( _methods == null )
    {
      List<IMethodInfo> methods = new ArrayList<IMethodInfo>();
      for( Method m : _type.getBackingClass().getMethods() )
      {
        if( !m.isBridge() && !m.isSynthetic() )
        {
          // The methods a compiled script class declares are its script functions.
          methods.add( gw.lang.reflect.gs.IGosuClassObject.class.isAssignableFrom( m.getDeclaringClass() )
                       ? new GosuMethodInfo( this, m ) : new JavaMethodInfo( this, m ) );
        }
      }
      _methods = methods;
    }
    return _methods;
  }

  public IMethodInfo getMethod( CharSequence methodName, IType... params )
  {
    for( IMethodInfo mi : getMethods() )
    {
      if( mi.getName().equals( methodName.toString() ) && matches( mi.getParameters(), params, false ) )
      {
        return mi;
      }
    }
    return null;
  }

  public IMethodInfo getCallableMethod( CharSequence method, IType... params )
  {
    IMethodInfo exact = getMethod( method, params );
    if( exact != null )
    {
      return exact;
    }
    for( IMethodInfo mi : getMethods() )
    {
      if( mi.getName().equals( method.toString() ) && matches( mi.getParameters(), params, true ) )
      {
        return mi;
      }
    }
    return null;
  }

  public synchronized List<? extends IConstructorInfo> getConstructors()
  {
    if( _constructors == null )
    {
      List<IConstructorInfo> ctors = new ArrayList<IConstructorInfo>();
      if( !Modifier.isAbstract( _type.getBackingClass().getModifiers() ) )
      {
        for( Constructor<?> c : _type.getBackingClass().getConstructors() )
        {
          ctors.add( new JavaConstructorInfo( this, c ) );
        }
      }
      _constructors = ctors;
    }
    return _constructors;
  }

  public IConstructorInfo getConstructor( IType... params )
  {
    for( IConstructorInfo ci : getConstructors() )
    {
      if( matches( ci.getParameters(), params, false ) )
      {
        return ci;
      }
    }
    return null;
  }

  public IConstructorInfo getCallableConstructor( IType... params )
  {
    IConstructorInfo exact = getConstructor( params );
    if( exact != null )
    {
      return exact;
    }
    for( IConstructorInfo ci : getConstructors() )
    {
      if( matches( ci.getParameters(), params, true ) )
      {
        return ci;
      }
    }
    return null;
  }

  public List<? extends IEventInfo> getEvents()
  {
    return Collections.emptyList();
  }

  public IEventInfo getEvent( CharSequence event )
  {
    return null;
  }

  private static boolean matches( IParameterInfo[] declared, IType[] args, boolean assignable )
  {
    int count = args == null ? 0 : args.length;
    if( declared.length != count )
    {
      return false;
    }
    for( int i = 0; i < count; i++ )
    {
      IType p = declared[i].getFeatureType();
      // A null argument (typed void) can be passed for any parameter that is not primitive.
      boolean nullArgument = args[i] == gw.lang.reflect.java.JavaTypes.pVOID() && !p.isPrimitive();
      if( assignable ? !nullArgument && !p.isAssignableFrom( args[i] ) : !p.equals( args[i] ) )
      {
        return false;
      }
    }
    return true;
  }
}
