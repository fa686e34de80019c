// Stand-in for the scripting-language runtime's feature (member or type) description (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IFeatureInfo
{
  String getName();

  default String getDisplayName()
  {
    return getName();
  }

  default String getDescription()
  {
    return "";
  }

  IFeatureInfo getContainer();

  IType getOwnersType();
}
