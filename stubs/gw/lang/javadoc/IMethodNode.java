// Stand-in for the scripting-language runtime's documentation of a method (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.javadoc;

public interface IMethodNode
{
  String getDescription();
}
