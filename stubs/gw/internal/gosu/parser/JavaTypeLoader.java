// Stand-in for the scripting-language runtime's loader of the types backed by Java classes on the class path (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;

import java.util.HashMap;
import java.util.Map;

public class JavaTypeLoader implements ITypeLoader
{
  public static final JavaTypeLoader INSTANCE = new JavaTypeLoader();

  private static final Map<String, Class<?>> PRIMITIVES = new HashMap<String, Class<?>>();

  static
  {
    for( Class<?> c : new Class<?>[]{boolean.class, byte.class, char.class, short.class, int.class, long.class, float.class, double.class, void.class} )
    {
      PRIMITIVES.put( c.getName(), c );
    }
  }

  /** The type of the Java class of that name (a nested class may be named with dots), or null. */
  public IType getType( String fullyQualifiedName )
  {
    Class<?> cls = PRIMITIVES.get( fullyQualifiedName );
    if( cls != null )
    {
      return TypeSystem.get( cls );
    }
    ClassLoader cl = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : JavaTypeLoader.class.getClassLoader();
    for( String jvmName = fullyQualifiedName; ; )
    {
      try
      {
        return TypeSystem.get( Class.forName( jvmName, false, cl ) );
      }
      catch( ClassNotFoundException | LinkageError e )
      {
        int dot = jvmName.lastIndexOf( '.' );
        if( dot < 0 )
        {
          return null;
        }
        jvmName = jvmName.substring( 0, dot ) + '$' + jvmName.substring( dot + 1 );
      }
    }
  }
}
