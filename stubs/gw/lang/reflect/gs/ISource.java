// Stand-in for the scripting-language runtime's source text of a script (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

public interface ISource
{
  String getSource();
}
