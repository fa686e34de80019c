// Stand-in for the scripting-language runtime's types of Java classes marked @ExtendedType (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.PropertyInfoBuilder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The type of an extended class is its Java type joined with the data the factory makes for its
 * name, seen through the data's extension interface. Its type info lists the Java properties and the
 * fields the factory declares beyond them; a property the factory has data for is likewise joined with that data.
 */
public class ExtendedJavaType
{
  public static IType make( JavaType javaType, ExtendedTypeDataFactory factory )
  {
    ExtendedTypeData ext = factory.newTypeData( javaType.getName() );
    Object[] self = new Object[1];
    List<IPropertyInfo>[] props = new List[1];
    ITypeInfo[] typeInfo = new ITypeInfo[1];
    IType type = (IType)join( ext, javaType, ( proxy, m, margs ) -> {
      if( m.getName().equals( "getSupertype" ) && m.getParameterCount() == 0 )
      {
        // Only an extended class is an extended type's supertype: the plain Java class an extended
        // class is built on is not part of the type's hierarchy.
        Class<?> superclass = javaType.getBackingClass().getSuperclass();
        return superclass != null && superclass.isAnnotationPresent( ExtendedType.class ) ? gw.lang.reflect.TypeSystem.get( superclass ) : null;
      }
      if( m.getName().equals( "getTypeInfo" ) && m.getParameterCount() == 0 )
      {
        if( typeInfo[0] == null )
        {
          typeInfo[0] = (ITypeInfo)Proxy.newProxyInstance( ExtendedJavaType.class.getClassLoader(), new Class<?>[]{ITypeInfo.class},
            handler( javaType.getTypeInfo(), ( p, tm, targs ) -> {
              switch( tm.getName() )
              {
                case "getOwnersType": return self[0];
                case "getProperties": return properties( javaType, factory, (IType)self[0], props );
                case "getProperty":
                  if( targs.length == 1 )
                  {
                    return findProperty( properties( javaType, factory, (IType)self[0], props ), (CharSequence)targs[0] );
                  }
              }
              return NONE;
            } ) );
        }
        return typeInfo[0];
      }
      return NONE;
    } );
    self[0] = type;
    return type;
  }

  private static final Object NONE = new Object();

  private interface Intercept
  {
    Object invoke( Object proxy, Method m, Object[] args ) throws Throwable;
  }

  /** The Java properties, each joined with its data where the factory has some for its name; made once. */
  private static synchronized List<IPropertyInfo> properties( JavaType javaType, ExtendedTypeDataFactory factory, IType owner, List<IPropertyInfo>[] cache )
  {
    if( cache[0] == null )
    {
      List<IPropertyInfo> result = new ArrayList<IPropertyInfo>();
      cache[0] = result;
      // A property an entity subtype has from its entity supertype is the supertype's property, as
      // the supertype's columns keep their properties (and indexes) in every subtype's row.
      IType entitySupertype = owner instanceof gw.entity.IEntityType ? ((gw.entity.IEntityType)owner).getSupertype_Entity() : null;
      for( IPropertyInfo property : javaType.getTypeInfo().getProperties() )
      {
        add( result, property, entitySupertype, factory, owner );
      }
      // A field the factory declares beyond the class's accessors (a data-model extension's) is a property too.
      for( Map.Entry<String, IType> field : factory.newPropertyTypes( (gw.lang.reflect.java.IJavaType)owner ).entrySet() )
      {
        if( findProperty( result, field.getKey() ) == null )
        {
          add( result, new PropertyInfoBuilder().withName( field.getKey() ).withType( field.getValue() ).withReadable( true )
            .build( javaType.getTypeInfo() ), entitySupertype, factory, owner );
        }
      }
    }
    return cache[0];
  }

  /** Adds the supertype's property of the name, else the property joined with its data where the factory has some. */
  private static void add( List<IPropertyInfo> result, IPropertyInfo property, IType entitySupertype, ExtendedTypeDataFactory factory, IType owner )
  {
    IPropertyInfo inherited = entitySupertype == null ? null : entitySupertype.getTypeInfo().getProperty( property.getName() );
    if( inherited != null )
    {
      result.add( inherited );
      return;
    }
    ExtendedTypeData data;
    try
    {
      data = factory.newPropertyData( (gw.lang.reflect.java.IJavaType)owner, property.getName() );
    }
    catch( RuntimeException e )
    {
      // The factory refuses a name it has no data for: the property stays a plain Java one.
      data = null;
    }
    result.add( data == null ? property : (IPropertyInfo)join( data, property, ( proxy, m, margs ) ->
      m.getParameterCount() != 0 ? NONE : m.getName().equals( "getOwnersType" ) ? owner
        // The data asks the property for its type: that is the Java property's, boxed, as entity values are objects.
        : m.getName().equals( "getFeatureType" ) ? gw.lang.reflect.TypeSystem.getBoxType( property.getFeatureType() ) : NONE ) );
  }

  private static IPropertyInfo findProperty( List<IPropertyInfo> properties, CharSequence name )
  {
    for( IPropertyInfo property : properties )
    {
      if( property.getName().equalsIgnoreCase( name.toString() ) )
      {
        return property;
      }
    }
    return null;
  }

  /** A proxy of the data's extension interface and the base's interfaces: a call goes to the override, else to the data, else to the base. */
  private static Object join( ExtendedTypeData ext, Object base, Intercept override )
  {
    List<Class<?>> interfaces = new ArrayList<Class<?>>();
    interfaces.add( ext.getExtensionInterface() );
    for( Class<?> c = base.getClass(); c != null; c = c.getSuperclass() )
    {
      for( Class<?> i : c.getInterfaces() )
      {
        if( !interfaces.contains( i ) && java.lang.reflect.Modifier.isPublic( i.getModifiers() ) )
        {
          interfaces.add( i );
        }
      }
    }
    Object data = ext.getData();
    return Proxy.newProxyInstance( ExtendedJavaType.class.getClassLoader(), interfaces.toArray( new Class<?>[0] ), ( proxy, m, args ) -> {
      switch( m.getName() )
      {
        case "equals": return args[0] == proxy;
        case "hashCode": return System.identityHashCode( proxy );
        case "toString": return base.toString();
      }
      Object result = override.invoke( proxy, m, args );
      if( result != NONE )
      {
        return result;
      }
      return call( m, args, data, base );
    } );
  }

  private static InvocationHandler handler( Object base, Intercept override )
  {
    return ( proxy, m, args ) -> {
      Object result = override.invoke( proxy, m, args );
      return result != NONE ? result : call( m, args, base, base );
    };
  }

  /** Calls the method on the first of the targets that has it. */
  private static Object call( Method m, Object[] args, Object first, Object second ) throws Throwable
  {
    for( Object target : new Object[]{first, second} )
    {
      Method method = m.getDeclaringClass().isInstance( target ) ? m : find( target.getClass(), m );
      if( method != null )
      {
        method.setAccessible( true );
        try
        {
          return method.invoke( target, args );
        }
        catch( InvocationTargetException e )
        {
          throw e.getCause();
        }
      }
    }
    throw new UnsupportedOperationException( m.toString() );
  }

  private static Method find( Class<?> cls, Method m )
  {
    try
    {
      return cls.getMethod( m.getName(), m.getParameterTypes() );
    }
    catch( NoSuchMethodException e )
    {
      return null;
    }
  }
}
