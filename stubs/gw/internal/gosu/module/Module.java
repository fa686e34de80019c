// Stand-in for the scripting-language runtime's module of the runtime: a name and its source path (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.module;

import gw.fs.IDirectory;
import gw.lang.reflect.module.IModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Module implements IModule
{
  private final String _name;
  private final List<IDirectory> _sourcePath = new ArrayList<IDirectory>();

  public Module( String name )
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  public List<IDirectory> getSourcePath()
  {
    return _sourcePath;
  }

  public List<IModule> getModuleTraversalList()
  {
    return Collections.<IModule>singletonList( this );
  }

  @Override
  public String toString()
  {
    return _name;
  }
}
