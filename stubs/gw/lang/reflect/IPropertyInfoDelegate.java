// Stand-in for the scripting-language runtime's property that delegates to another (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IPropertyInfoDelegate extends IPropertyInfo
{
  IPropertyInfo getSource();
}
