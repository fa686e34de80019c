/*
 * Resolves "vfs" URLs into directory and file objects by converting each URL to a URI, looking it
 * up through JBoss VFS and wrapping the resulting virtual file.
 */
package com.elnovio.pl.appserver.jboss.file;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.lang.reflect.module.IProtocolAdapter;

import java.net.URISyntaxException;
import java.net.URL;

import org.jboss.vfs.VFS;
import org.jboss.vfs.VirtualFile;

public class JBossVfsProtocolAdapter implements IProtocolAdapter
{
  public String[] getSupportedProtocols()
  {
    return new String[] {"vfs"};
  }

  public IDirectory getIDirectory( final URL url )
  {
    return new VFSDirectory( toVirtualFile( url ) );
  }

  public IFile getIFile( final URL url )
  {
    return new VFSFile( toVirtualFile( url ) );
  }

  private VirtualFile toVirtualFile( final URL url )
  {
    try
    {
      return VFS.getChild( url.toURI() );
    }
    catch ( final URISyntaxException e )
    {
      throw new RuntimeException( e );
    }
  }
}
