// Stand-in for the scripting-language runtime's listener of type refreshes (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface ITypeLoaderListener
{
  void refreshedTypes( RefreshRequest request );

  void refreshed();
}
