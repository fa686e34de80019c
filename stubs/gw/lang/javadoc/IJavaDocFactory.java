// Stand-in for the scripting-language runtime's factory of documentation nodes (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.javadoc;

public interface IJavaDocFactory
{
  IExceptionNode createException();
}
