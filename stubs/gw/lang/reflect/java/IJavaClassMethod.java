// Stand-in for the scripting-language runtime's Java method as the runtime sees it (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.java;

public interface IJavaClassMethod
{
  String getName();

  Class[] getParameterTypes();

  Class getReturnType();
}
