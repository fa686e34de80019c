// Stand-in for the scripting-language runtime's parameter description (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IParameterInfo extends IFeatureInfo, IIntrinsicTypeReference
{
  IType getFeatureType();
}
