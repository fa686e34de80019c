// Stand-in for the scripting-language runtime's type of a type (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IMetaType extends IType
{
  IType getType();
}
