// Stand-in for the scripting-language runtime's provider of the default type loaders of a module (not in the repo, no registry serves it): only the members this code calls.
package gw.config;

import gw.lang.reflect.ITypeLoaderProvider;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IFileSystemGosuClassRepository;
import gw.lang.reflect.module.IExecutionEnvironment;
import gw.lang.reflect.module.IModule;

public class DefaultTypeLoaderProvider implements ITypeLoaderProvider
{
  /** Pushes the loader of the module's script classes. */
  protected void pushTypeLoaders( IExecutionEnvironment execEnv, IModule module, IFileSystemGosuClassRepository classRepository )
  {
    TypeSystem.pushGlobalTypeLoader( module, new GosuClassTypeLoader( classRepository ) );
  }
}
