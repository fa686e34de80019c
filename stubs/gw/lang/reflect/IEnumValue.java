// Stand-in for the scripting-language runtime's value of an enumeration type (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IEnumValue
{
  Object getValue();

  String getCode();

  default String getDisplayName()
  {
    return getCode();
  }
}
