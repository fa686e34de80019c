// Stand-in for the scripting-language runtime's Java class description (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.java;

public interface IJavaClassInfo
{
  String getName();

  default String getDisplayName()
  {
    return getName();
  }

  Class getBackingClass();

  default String getRelativeName()
  {
    return getBackingClass().getSimpleName();
  }

  default IJavaClassInfo getSuperclass()
  {
    return getBackingClass().getSuperclass() == null ? null : gw.lang.reflect.TypeSystem.getJavaClassInfo( getBackingClass().getSuperclass() );
  }

  default IJavaClassInfo[] getInterfaces()
  {
    Class[] ifaces = getBackingClass().getInterfaces();
    IJavaClassInfo[] result = new IJavaClassInfo[ifaces.length];
    for( int i = 0; i < ifaces.length; i++ )
    {
      result[i] = gw.lang.reflect.TypeSystem.getJavaClassInfo( ifaces[i] );
    }
    return result;
  }

  default boolean isAssignableFrom( IJavaClassInfo other )
  {
    return other != null && getBackingClass().isAssignableFrom( other.getBackingClass() );
  }
}
