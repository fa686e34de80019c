// Stand-in for the scripting-language runtime's description of an annotation of a Gosu class whose annotation type is a class, not a Java annotation (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Java cannot put an instance of an annotation class (such as gw.servlet.Servlet) on a class, so a Gosu class
 * rendered in Java declares its annotations of that kind as the objects its static method $annotations() answers.
 */
public class GosuAnnotationInfo implements IAnnotationInfo
{
  private final Object _instance;

  public GosuAnnotationInfo( Object instance )
  {
    _instance = instance;
  }

  /** The annotations a Gosu class declares through $annotations(); none when it has no such method. */
  public static List<IAnnotationInfo> of( Class<?> cls )
  {
    List<IAnnotationInfo> list = new ArrayList<IAnnotationInfo>();
    if( !IGosuClassObject.class.isAssignableFrom( cls ) )
    {
      return list;
    }
    Method method;
    try
    {
      method = cls.getDeclaredMethod( "$annotations" );
    }
    catch( NoSuchMethodException e )
    {
      return list;
    }
    if( Modifier.isStatic( method.getModifiers() ) )
    {
      try
      {
        for( Object annotation : (Object[])method.invoke( null ) )
        {
          list.add( new GosuAnnotationInfo( annotation ) );
        }
      }
      catch( IllegalAccessException | InvocationTargetException e )
      {
        throw new RuntimeException( "Cannot read the annotations of " + cls.getName(), e );
      }
    }
    return list;
  }

  public String getName()
  {
    return _instance.getClass().getName();
  }

  public IType getType()
  {
    return TypeSystem.get( _instance.getClass() );
  }

  public Object getInstance()
  {
    return _instance;
  }

  public String getDescription()
  {
    return _instance.toString();
  }
}
