/*
 * Adapts a JBoss virtual file to the file system resource interface, answering name, parent, URI
 * and path questions from the wrapped file and its parent chain, while creation, deletion and Java
 * file conversion are unsupported.
 */
package com.elnovio.pl.appserver.jboss.file;

import gw.fs.IDirectory;
import gw.fs.IResource;
import gw.fs.ResourcePath;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.jboss.vfs.VirtualFile;

public abstract class VFSResource implements IResource
{
  protected final VirtualFile _file;

  protected VFSResource( final VirtualFile file )
  {
    _file = file;
  }

  public IDirectory getParent()
  {
    final VirtualFile parentFile = _file.getParent();

    // The root has no parent, so it yields null rather than a directory.
    if ( parentFile == null )
    {
      return null;
    }

    return new VFSDirectory( parentFile );
  }

  public String getName()
  {
    return _file.getName();
  }

  public boolean delete() throws IOException
  {
    throw new UnsupportedOperationException();
  }

  public URI toURI()
  {
    try
    {
      return _file.toURI();
    }
    catch ( final URISyntaxException e )
    {
      throw new RuntimeException( e );
    }
  }

  public ResourcePath getPath()
  {
    final IDirectory parent = getParent();

    // The path is built recursively up the parent chain; for b.txt in a under the root, "/" is
    // joined with a, then with b.txt.
    if ( parent == null )
    {
      return ResourcePath.parse( "/" );
    }

    return parent.getPath().join( getName() );
  }

  public boolean isChildOf( final IDirectory dir )
  {
    return dir.equals( getParent() );
  }

  public boolean isDescendantOf( final IDirectory dir )
  {
    // Only directories backed by a virtual file can match; any other implementation is never
    // treated as an ancestor.
    if ( !( dir instanceof VFSDirectory ) )
    {
      return false;
    }

    final VirtualFile vfsdir = ( (VFSDirectory)dir )._file;

    // The walk starts at the parent, so a resource is not its own descendant.
    VirtualFile vfsfile = _file.getParent();

    while ( vfsfile != null )
    {
      if ( vfsfile.equals( vfsdir ) )
      {
        return true;
      }

      vfsfile = vfsfile.getParent();
    }

    return false;
  }

  public File toJavaFile()
  {
    throw new UnsupportedOperationException();
  }

  public boolean isJavaFile()
  {
    return false;
  }

  public boolean create()
  {
    throw new UnsupportedOperationException();
  }

  public boolean isInJar()
  {
    throw new UnsupportedOperationException();
  }
}
