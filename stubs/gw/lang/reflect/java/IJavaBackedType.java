// Stand-in for the scripting-language runtime's type backed by a Java class (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.java;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public interface IJavaBackedType extends IType
{
  Class getBackingClass();

  /** The class info of the backing class. */
  default IJavaClassInfo getBackingClassInfo()
  {
    return TypeSystem.getJavaClassInfo( getBackingClass() );
  }
}
