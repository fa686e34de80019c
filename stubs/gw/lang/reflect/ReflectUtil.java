// Stand-in for the scripting-language runtime's reflection through the type system (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.ArrayList;
import java.util.List;

public class ReflectUtil
{
  public static IPropertyInfo findProperty( IType type, String propertyName )
  {
    return type.getTypeInfo().getProperty( propertyName );
  }

  public static Object getProperty( Object ctx, String propertyName )
  {
    return property( TypeSystem.getFromObject( ctx ), propertyName ).getAccessor().getValue( ctx );
  }

  public static void setProperty( Object ctx, String propertyName, Object value )
  {
    property( TypeSystem.getFromObject( ctx ), propertyName ).getAccessor().setValue( ctx, value );
  }

  private static IPropertyInfo property( IType type, String propertyName )
  {
    IPropertyInfo pi = findProperty( type, propertyName );
    if( pi == null )
    {
      throw new IllegalArgumentException( "No property " + propertyName + " on " + type.getName() );
    }
    return pi;
  }

  public static Object construct( String typeName, Object... args )
  {
    IType type = TypeSystem.getByFullName( typeName );
    IConstructorInfo ctor = type.getTypeInfo().getCallableConstructor( typesOf( args ) );
    if( ctor == null )
    {
      throw new IllegalArgumentException( "No constructor of " + typeName + " takes these arguments" );
    }
    return ctor.getConstructor().newInstance( args );
  }

  /** The scripted class of that name; fails when it is not a scripted class or does not compile. */
  public static gw.lang.reflect.gs.IGosuClass getClassButThrowIfInvalid( String fullyQualifiedName )
  {
    IType type = TypeSystem.getByFullName( fullyQualifiedName );
    if( !(type instanceof gw.lang.reflect.gs.IGosuClass) || !type.isValid() )
    {
      throw new IllegalArgumentException( fullyQualifiedName + " is not a valid scripted class" );
    }
    return (gw.lang.reflect.gs.IGosuClass)type;
  }

  public static gw.lang.reflect.gs.IGosuClassInstance constructGosuClassInstance( String className, Object... args )
  {
    return (gw.lang.reflect.gs.IGosuClassInstance)construct( getClassButThrowIfInvalid( className ).getName(), args );
  }

  public static Object invokeStaticMethod( String typeName, String methodName, Object... args )
  {
    IType type = TypeSystem.getByFullName( typeName );
    IMethodInfo mi = type.getTypeInfo().getCallableMethod( methodName, typesOf( args ) );
    if( mi == null )
    {
      throw new IllegalArgumentException( "No method " + methodName + " of " + typeName + " takes these arguments" );
    }
    return mi.getCallHandler().handleCall( null, args );
  }

  /** The outer instance of an inner-class object, read from the compiler's this$0 field; null for other objects. */
  public static gw.lang.reflect.gs.IGosuObject getEnclosingClassInstance( gw.lang.reflect.gs.IGosuObject obj )
  {
    for( Class<?> c = obj.getClass(); c != null; c = c.getSuperclass() )
    {
      try
      {
        java.lang.reflect.Field f = c.getDeclaredField( "this$0" );
        f.setAccessible( true );
        Object outer = f.get( obj );
        return outer instanceof gw.lang.reflect.gs.IGosuObject ? (gw.lang.reflect.gs.IGosuObject)outer : null;
      }
      catch( NoSuchFieldException e )
      {
        // not declared here; look in the superclass
      }
      catch( IllegalAccessException e )
      {
        throw new RuntimeException( e );
      }
    }
    return null;
  }

  private static IType[] typesOf( Object[] args )
  {
    List<IType> types = new ArrayList<IType>();
    for( Object arg : args == null ? new Object[0] : args )
    {
      types.add( arg == null ? TypeSystem.get( Object.class ) : TypeSystem.getFromObject( arg ) );
    }
    return types.toArray( new IType[0] );
  }
}
