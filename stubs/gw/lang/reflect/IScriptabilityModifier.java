// Stand-in for the scripting-language runtime's scriptability constraint (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IScriptabilityModifier
{
  boolean satisfiesConstraint( IScriptabilityModifier constraint );
}
