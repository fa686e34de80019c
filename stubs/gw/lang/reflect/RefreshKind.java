// Stand-in for the scripting-language runtime's kind of a type refresh (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public enum RefreshKind
{
  CREATION,
  MODIFICATION,
  DELETION
}
