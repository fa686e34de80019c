// Stand-in for the scripting-language runtime's managed context of a script (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

public interface IManagedContext
{
  boolean isDebugging();
}
