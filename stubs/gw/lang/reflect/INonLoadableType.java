// Stand-in for the scripting-language runtime's type that no type loader loads by name (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface INonLoadableType extends IType
{
}
