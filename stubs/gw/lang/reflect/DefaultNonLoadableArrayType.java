// Stand-in for the scripting-language runtime's array type of a type no loader loads (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import gw.lang.reflect.java.IJavaClassInfo;

public class DefaultNonLoadableArrayType extends DefaultArrayType implements INonLoadableType
{
  public DefaultNonLoadableArrayType( IType componentType, IJavaClassInfo componentClass, ITypeLoader typeLoader )
  {
    super( componentType, componentClass == null ? null : componentClass.getBackingClass(), typeLoader );
  }
}
