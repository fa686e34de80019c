// Stand-in for the scripting-language runtime's type member directory (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public interface ITypeInfo extends IAnnotatedFeatureInfo
{
  /** A list in the older type infos, a collection in the newer ones (the entity type infos). */
  <T extends Collection<? extends IPropertyInfo>> T getProperties();

  /** The entity type infos answer with their own kind of property (callers assign it to that kind). */
  <T extends IPropertyInfo> T getProperty( CharSequence propName );

  /**
   * The members below answer from the others by default, for type infos (the entity ones) that
   * only hold properties and events: the declared name of a property, no methods, no constructors.
   */
  default CharSequence getRealPropertyName( CharSequence propName )
  {
    IPropertyInfo property = getProperty( propName );
    return property == null ? null : property.getName();
  }

  default List<? extends IMethodInfo> getMethods()
  {
    return Collections.emptyList();
  }

  default IMethodInfo getMethod( CharSequence methodName, IType... params )
  {
    return FIND.method( getMethods(), methodName, params );
  }

  default IMethodInfo getCallableMethod( CharSequence method, IType... params )
  {
    return FIND.callableMethod( getMethods(), method, params );
  }

  default List<? extends IConstructorInfo> getConstructors()
  {
    return Collections.emptyList();
  }

  default IConstructorInfo getConstructor( IType... params )
  {
    return FIND.constructor( getConstructors(), params );
  }

  default IConstructorInfo getCallableConstructor( IType... params )
  {
    return FIND.callableConstructor( getConstructors(), params );
  }

  List<? extends IEventInfo> getEvents();

  default IEventInfo getEvent( CharSequence event )
  {
    for( IEventInfo eventInfo : getEvents() )
    {
      if( eventInfo.getName().equals( event.toString() ) )
      {
        return eventInfo;
      }
    }
    return null;
  }

  /**
   * Lookups shared by type infos: exact matches compare parameter types for equality, callable
   * matches accept argument types assignable to the parameter types.
   */
  class FIND
  {
    public static IMethodInfo method( List<? extends IMethodInfo> methods, CharSequence name, IType... params )
    {
      for( IMethodInfo mi : methods )
      {
        if( mi.getName().equals( name.toString() ) && matches( mi.getParameters(), params, false ) )
        {
          return mi;
        }
      }
      return null;
    }

    public static IMethodInfo callableMethod( List<? extends IMethodInfo> methods, CharSequence name, IType... params )
    {
      IMethodInfo exact = method( methods, name, params );
      if( exact != null )
      {
        return exact;
      }
      for( IMethodInfo mi : methods )
      {
        if( mi.getName().equals( name.toString() ) && matches( mi.getParameters(), params, true ) )
        {
          return mi;
        }
      }
      return null;
    }

    public static IConstructorInfo constructor( List<? extends IConstructorInfo> ctors, IType... params )
    {
      for( IConstructorInfo ci : ctors )
      {
        if( matches( ci.getParameters(), params, false ) )
        {
          return ci;
        }
      }
      return null;
    }

    public static IConstructorInfo callableConstructor( List<? extends IConstructorInfo> ctors, IType... params )
    {
      IConstructorInfo exact = constructor( ctors, params );
      return exact != null ? exact : callableConstructorStrict( ctors, params );
    }

    public static IConstructorInfo callableConstructorStrict( List<? extends IConstructorInfo> ctors, IType... params )
    {
      for( IConstructorInfo ci : ctors )
      {
        if( matches( ci.getParameters(), params, true ) )
        {
          return ci;
        }
      }
      return null;
    }

    public static CharSequence findCorrectString( CharSequence name, Collection<? extends CharSequence> names )
    {
      for( CharSequence candidate : names )
      {
        if( candidate.toString().equalsIgnoreCase( name.toString() ) )
        {
          return candidate;
        }
      }
      return null;
    }

    private static boolean matches( IParameterInfo[] declared, IType[] args, boolean assignable )
    {
      int count = args == null ? 0 : args.length;
      if( declared == null ? count != 0 : declared.length != count )
      {
        return false;
      }
      for( int i = 0; i < count; i++ )
      {
        IType p = declared[i].getFeatureType();
        if( assignable ? !p.isAssignableFrom( args[i] ) : !p.equals( args[i] ) )
        {
          return false;
        }
      }
      return true;
    }
  }
}
