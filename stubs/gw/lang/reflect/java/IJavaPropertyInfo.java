// Stand-in for the scripting-language runtime's Java bean property (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.java;

import java.beans.PropertyDescriptor;

public interface IJavaPropertyInfo extends IJavaBasePropertyInfo
{
  PropertyDescriptor getPropertyDescriptor();
}
