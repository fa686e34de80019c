// Stand-in for the scripting-language runtime's feature that has a type (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IIntrinsicTypeReference
{
  IType getFeatureType();
}
