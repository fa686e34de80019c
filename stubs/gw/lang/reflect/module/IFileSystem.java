// Stand-in for the scripting-language runtime's file system of the runtime (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.module;

import gw.fs.IDirectory;
import gw.fs.IFile;

import java.io.File;

public interface IFileSystem
{
  IFile getIFile( File file );

  IDirectory getIDirectory( File dir );

  String getSeparator();

  boolean isOpen();

  void clearAllCaches();
}
