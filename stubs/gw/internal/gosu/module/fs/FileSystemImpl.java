// Stand-in for the scripting-language runtime's file system over java.io.File (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.module.fs;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.physical.PhysicalDirectoryImpl;
import gw.fs.physical.PhysicalFileImpl;
import gw.lang.reflect.module.IFileSystem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileSystemImpl implements IFileSystem
{
  // Read by reflection (GosuUtil.maybeCloseOpenJarFiles) to close cached jar directories; this
  // stand-in caches no directory, so the map stays empty.
  private static final Object CACHED_FILE_SYSTEM_LOCK = new Object();
  private final Map<File, IDirectory> _cachedDirInfo = new HashMap<File, IDirectory>();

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
