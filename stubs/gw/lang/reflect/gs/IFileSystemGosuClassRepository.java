// Stand-in for the scripting-language runtime's repository of script class sources in directories (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

import gw.fs.IDirectory;

import java.util.List;

public interface IFileSystemGosuClassRepository extends IGosuClassRepository
{
  List<IDirectory> getSourcePath();
}
