// Stand-in for the scripting-language runtime's repository of script class sources in directories (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

import gw.fs.IDirectory;
import gw.fs.IFile;

import java.io.File;
import java.util.List;

public interface IFileSystemGosuClassRepository extends IGosuClassRepository
{
  List<IDirectory> getSourcePath();

  void addTestResources( List<File> roots );

  IFile findFirstFile( String resourcePath );
}
