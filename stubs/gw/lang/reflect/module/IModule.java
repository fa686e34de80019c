// Stand-in for the scripting-language runtime's module of the runtime: a name and its source path (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.module;

import gw.fs.IDirectory;

import java.util.List;

public interface IModule
{
  String getName();

  List<IDirectory> getSourcePath();

  List<IModule> getModuleTraversalList();

  List<IDirectory> getJavaClassPath();

  gw.lang.reflect.gs.IFileSystemGosuClassRepository getFileRepository();
}
