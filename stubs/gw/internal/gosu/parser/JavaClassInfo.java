// Stand-in for the scripting-language runtime's description of a Java class (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.reflect.java.IJavaClassInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JavaClassInfo implements IJavaClassInfo
{
  private static final Map<Class<?>, JavaClassInfo> INFOS = new ConcurrentHashMap<Class<?>, JavaClassInfo>();

  private final Class<?> _class;

  public static JavaClassInfo get( Class<?> cls )
  {
    return INFOS.computeIfAbsent( cls, JavaClassInfo::new );
  }

  private JavaClassInfo( Class<?> cls )
  {
    _class = cls;
  }

  public String getName()
  {
    return _class.getName();
  }

  public Class getBackingClass()
  {
    return _class;
  }

  @Override
  public String toString()
  {
    return _class.getName();
  }
}
