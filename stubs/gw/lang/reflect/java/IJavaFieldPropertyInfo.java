// Stand-in for the scripting-language runtime's property backed by a Java field (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.java;

import java.lang.reflect.Field;

public interface IJavaFieldPropertyInfo extends IJavaBasePropertyInfo
{
  Field getField();
}
