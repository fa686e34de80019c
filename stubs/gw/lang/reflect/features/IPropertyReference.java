// Stand-in for the scripting-language runtime's reference to a property of a type (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.features;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

public interface IPropertyReference<R, T>
{
  IType getRootType();

  IPropertyInfo getPropertyInfo();
}
