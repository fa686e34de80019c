// Stand-in for the scripting-language runtime's execution environment: the modules of the runtime (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.module;

import gw.fs.IResource;

import java.io.File;
import java.net.URL;
import java.util.List;

public interface IExecutionEnvironment
{
  List<? extends IModule> getModules();

  IModule getModule( String name );

  IModule getModule( File file );

  IModule getModule( URL url );

  IModule getModule( IResource resource );

  IModule getGlobalModule();

  IModule getJreModule();
}
