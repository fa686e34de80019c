// Stand-in for the scripting-language runtime's property of a Java-backed type (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.java;

import gw.lang.reflect.IPropertyInfo;

public interface IJavaBasePropertyInfo extends IPropertyInfo
{
  default String getReturnDescription()
  {
    return "";
  }
}
