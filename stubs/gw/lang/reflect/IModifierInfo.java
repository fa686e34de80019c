// Stand-in for the scripting-language runtime's IModifierInfo interface (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IModifierInfo
{
}
