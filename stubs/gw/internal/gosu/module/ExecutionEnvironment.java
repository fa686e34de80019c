// Stand-in for the scripting-language runtime's execution environment with one global module (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.module;

import gw.fs.IDirectory;
import gw.fs.IResource;
import gw.lang.reflect.module.IExecutionEnvironment;
import gw.lang.reflect.module.IModule;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class ExecutionEnvironment implements IExecutionEnvironment
{
  public static final ExecutionEnvironment INSTANCE = new ExecutionEnvironment();

  private final Module _global = new Module( "_default_" );

  public List<? extends IModule> getModules()
  {
    return Collections.singletonList( _global );
  }

  public IModule getModule( String name )
  {
    return _global.getName().equals( name ) ? _global : null;
  }

  public IModule getModule( File file )
  {
    String path = file.getAbsolutePath();
    for( IDirectory dir : _global.getSourcePath() )
    {
      if( path.startsWith( dir.toJavaFile().getAbsolutePath() ) )
      {
        return _global;
      }
    }
    return null;
  }

  public IModule getModule( IResource resource )
  {
    return resource.isJavaFile() ? getModule( resource.toJavaFile() ) : null;
  }

  public IModule getModule( URL url )
  {
    try
    {
      return getModule( new File( url.toURI() ) );
    }
    catch( URISyntaxException | IllegalArgumentException e )
    {
      return null;
    }
  }

  public IModule getGlobalModule()
  {
    return _global;
  }

  public IModule getJreModule()
  {
    return _global;
  }
}
