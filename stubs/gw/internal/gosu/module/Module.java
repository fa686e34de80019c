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

  public List<IDirectory> getJavaClassPath()
  {
    List<IDirectory> dirs = new ArrayList<IDirectory>();
    for( String entry : System.getProperty( "java.class.path", "" ).split( java.io.File.pathSeparator ) )
    {
      if( !entry.isEmpty() && new java.io.File( entry ).isDirectory() )
      {
        dirs.add( new gw.fs.physical.PhysicalDirectoryImpl( new java.io.File( entry ) ) );
      }
    }
    return dirs;
  }

  public gw.lang.reflect.gs.IFileSystemGosuClassRepository getFileRepository()
  {
    List<java.io.File> roots = new ArrayList<java.io.File>();
    for( IDirectory dir : _sourcePath )
    {
      roots.add( dir.toJavaFile() );
    }
    return new gw.internal.gosu.parser.FileSystemGosuClassRepository( roots );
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
