// Stand-in for the scripting-language runtime's repository of script sources in directories, listed by file extension (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.fs.IDirectory;
import gw.fs.physical.PhysicalDirectoryImpl;
import gw.lang.reflect.gs.IFileSystemGosuClassRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FileSystemGosuClassRepository implements IFileSystemGosuClassRepository
{
  private final List<File> _roots = new ArrayList<File>();

  public FileSystemGosuClassRepository( List<File> roots )
  {
    _roots.addAll( roots );
  }

  public List<IDirectory> getSourcePath()
  {
    List<IDirectory> dirs = new ArrayList<IDirectory>();
    for( File root : _roots )
    {
      dirs.add( new PhysicalDirectoryImpl( root ) );
    }
    return dirs;
  }

  /** Dotted names of the files below the roots that end with the extension, without it. */
  public Set<String> getAllNames( String extension )
  {
    Set<String> names = new TreeSet<String>();
    for( File root : _roots )
    {
      collect( root, "", extension, names );
    }
    return names;
  }

  private static void collect( File dir, String prefix, String extension, Set<String> names )
  {
    File[] files = dir.listFiles();
    for( File f : files == null ? new File[0] : files )
    {
      if( f.isDirectory() )
      {
        collect( f, prefix + f.getName() + ".", extension, names );
      }
      else if( f.getName().endsWith( extension ) )
      {
        names.add( prefix + f.getName().substring( 0, f.getName().length() - extension.length() ) );
      }
    }
  }
}
