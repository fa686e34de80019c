// Stand-in for the scripting-language runtime's repository of script sources in directories, listed by file extension (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.physical.PhysicalDirectoryImpl;
import gw.fs.physical.PhysicalFileImpl;
import gw.lang.reflect.gs.IFileSystemGosuClassRepository;
import gw.lang.reflect.gs.ISource;
import gw.lang.reflect.gs.ISourceFileHandle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FileSystemGosuClassRepository implements IFileSystemGosuClassRepository
{
  private final List<File> _roots = new ArrayList<File>();
  private final List<String> _extensions;

  public FileSystemGosuClassRepository( List<File> roots )
  {
    this( roots, new String[]{".gs"} );
  }

  public FileSystemGosuClassRepository( List<File> roots, String[] extensions )
  {
    _roots.addAll( roots );
    _extensions = Arrays.asList( extensions );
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

  public void addTestResources( List<File> roots )
  {
    _roots.addAll( roots );
  }

  public IFile findFirstFile( String resourcePath )
  {
    for( File root : _roots )
    {
      File f = new File( root, resourcePath );
      if( f.isFile() )
      {
        return new PhysicalFileImpl( f );
      }
    }
    return null;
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

  public ISourceFileHandle findClass( String fullyQualifiedName )
  {
    for( String ext : _extensions )
    {
      String path = fullyQualifiedName.replace( '.', '/' ) + ext;
      for( File root : _roots )
      {
        File f = new File( root, path );
        if( f.isFile() )
        {
          return handle( f, path );
        }
      }
    }
    return null;
  }

  private static ISourceFileHandle handle( File f, String path )
  {
    return new ISourceFileHandle()
    {
      public String getFileName() { return f.getName(); }
      public String getResourceName() { return path; }
      public String getFilePath() { return f.getPath(); }
      public IFile getFile() { return new PhysicalFileImpl( f ); }

      public ISource getSource()
      {
        return () -> {
          try
          {
            return new String( Files.readAllBytes( f.toPath() ), StandardCharsets.UTF_8 );
          }
          catch( IOException e )
          {
            throw new RuntimeException( e );
          }
        };
      }
    };
  }
}
