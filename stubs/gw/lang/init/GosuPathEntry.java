// Stand-in for the scripting-language runtime's source root of a module with its source directories (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.init;

import gw.fs.IDirectory;

import java.util.List;

public class GosuPathEntry
{
  private final IDirectory _root;
  private final List<IDirectory> _sources;

  public GosuPathEntry( IDirectory root, List<IDirectory> sources )
  {
    _root = root;
    _sources = sources;
  }

  public IDirectory getRoot()
  {
    return _root;
  }

  public List<IDirectory> getSources()
  {
    return _sources;
  }
}
