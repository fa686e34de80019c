// Stand-in for the scripting-language runtime's class loader of compiled script classes; this stand-in compiles none, so it holds no loaders to evict (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.compiler;

public class GosuClassLoader
{
  private static final GosuClassLoader INSTANCE = new GosuClassLoader();

  public static GosuClassLoader instance()
  {
    return INSTANCE;
  }

  public void evictLoader( String packageName )
  {
  }

  /** This stand-in compiles no script classes, so it has no bytecode to give. */
  public byte[] getBytes( gw.lang.reflect.gs.IGosuClass gsClass )
  {
    throw new UnsupportedOperationException( "No compiled bytecode for " + gsClass.getName() );
  }
}
