// Stand-in for the scripting-language runtime's initialization state of the runtime in an execution environment (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.init;

import gw.fs.IDirectory;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.module.IExecutionEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GosuInitialization
{
  private static final Map<IExecutionEnvironment, GosuInitialization> INSTANCES = new ConcurrentHashMap<IExecutionEnvironment, GosuInitialization>();

  private volatile boolean _initialized;

  public static GosuInitialization instance( IExecutionEnvironment execEnv )
  {
    return INSTANCES.computeIfAbsent( execEnv, e -> new GosuInitialization() );
  }

  public static boolean isAnythingInitialized()
  {
    for( GosuInitialization init : INSTANCES.values() )
    {
      if( init._initialized )
      {
        return true;
      }
    }
    return false;
  }

  public boolean isInitialized()
  {
    return _initialized;
  }

  /** Puts the entries' source directories on the global module's source path. */
  public synchronized void initializeRuntime( List<GosuPathEntry> pathEntries )
  {
    // The hooks bound in the service kernel run around the making of the type loaders.
    gw.config.IGosuInitializationHooks hooks = gw.config.CommonServices.getKernel().getService( gw.config.IGosuInitializationHooks.class );
    if( hooks != null )
    {
      hooks.beforeTypeLoaderCreation( gw.internal.gosu.parser.JavaTypeLoader.class );
    }
    List<IDirectory> sourcePath = TypeSystem.getGlobalModule().getSourcePath();
    for( GosuPathEntry entry : pathEntries )
    {
      for( IDirectory dir : entry.getSources() )
      {
        if( !sourcePath.contains( dir ) )
        {
          sourcePath.add( dir );
        }
      }
    }
    _initialized = true;
    if( hooks != null )
    {
      hooks.afterTypeLoaderCreation();
    }
  }

  public synchronized void reinitializeRuntime( List<GosuPathEntry> pathEntries )
  {
    reinitializeRuntime( pathEntries, null );
  }

  public synchronized void reinitializeRuntime( List<GosuPathEntry> pathEntries, String reason )
  {
    uninitializeRuntime();
    initializeRuntime( pathEntries );
  }

  public synchronized void uninitializeRuntime()
  {
    TypeSystem.getGlobalModule().getSourcePath().clear();
    _initialized = false;
  }
}
