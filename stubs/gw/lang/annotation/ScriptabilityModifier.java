// Stand-in for the scripting-language runtime's scriptability levels of the Scriptable annotation (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.annotation;

public enum ScriptabilityModifier
{
  ALL,
  HIDDEN,
  UI,
  RULES,
  EXTERNAL
}
