// Stand-in for the scripting-language runtime's reference to a type that is reloaded when its source changes (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface ITypeRef extends IType
{
  boolean _shouldReload();
}
