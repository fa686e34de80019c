// Stand-in for the scripting-language runtime's file system over java.io.File (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.module.fs;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.physical.PhysicalDirectoryImpl;
import gw.fs.physical.PhysicalFileImpl;
import gw.lang.reflect.module.IFileSystem;

import java.io.File;

public class FileSystemImpl implements IFileSystem
{
  public IFile getIFile( File file )
  {
    return new PhysicalFileImpl( file );
  }

  public IDirectory getIDirectory( File dir )
  {
    return new PhysicalDirectoryImpl( dir );
  }

  public String getSeparator()
  {
    return File.separator;
  }

  public boolean isOpen()
  {
    return true;
  }

  public void clearAllCaches()
  {
  }
}
