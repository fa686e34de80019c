// Stand-in for the scripting-language runtime's annotation instance description (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IAnnotationInfo
{
  String getName();

  IType getType();

  Object getInstance();

  default Object getValue()
  {
    return getInstance();
  }

  String getDescription();
}
