// Stand-in for the scripting-language runtime's base of the type loaders the product defines (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public abstract class TypeLoaderBase implements ITypeLoader
{
  /**
   * Drops what the loader caches; the base caches nothing. Subclasses that cache types override
   * this and call it.
   */
  public void refresh( boolean clearCachedTypes )
  {
  }
}
