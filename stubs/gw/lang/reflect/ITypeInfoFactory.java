// Stand-in for the scripting-language runtime's factory of type infos (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface ITypeInfoFactory
{
  ITypeInfo create( IType ownersType, Class<?> javaClass );
}
