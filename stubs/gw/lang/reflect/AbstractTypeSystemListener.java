// Stand-in for the scripting-language runtime's type-loader listener that reacts only to the refreshes it overrides (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public abstract class AbstractTypeSystemListener implements ITypeLoaderListener
{
  public void refreshedTypes( RefreshRequest request )
  {
  }

  public void refreshed()
  {
  }
}
