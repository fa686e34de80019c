// Stand-in for the scripting-language runtime's class name helpers (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public class ClassUtil
{
  public static String getNameNoPackage( Class cls )
  {
    return getNameNoPackage( cls.getName() );
  }

  public static String getNameNoPackage( String className )
  {
    return className.substring( className.lastIndexOf( '.' ) + 1 );
  }

  public static String getPackage( Class cls )
  {
    String name = cls.getName();
    return name.lastIndexOf( '.' ) < 0 ? "" : name.substring( 0, name.lastIndexOf( '.' ) );
  }
}
