/*
 * Resolves vfs URLs to directory and file wrappers: each URL becomes a URI, VFS.getChild maps it
 * to a VirtualFile, and VFSDirectory or VFSFile wraps that handle.
 */
package com.elnovio.pl.appserver.jboss.file;

import com.google.common.base.Throwables;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.lang.reflect.module.IProtocolAdapter;

import java.net.URISyntaxException;
import java.net.URL;

import org.jboss.vfs.VFS;
import org.jboss.vfs.VirtualFile;

public class JBossVfsProtocolAdapter implements IProtocolAdapter {

  @Override
  public String[] getSupportedProtocols() {
    return new String[]{"vfs"};
  }

  @Override
  public IDirectory getIDirectory(URL url) {
    return new VFSDirectory(toVirtualFile(url));
  }

  @Override
  public IFile getIFile(URL url) {
    return new VFSFile(toVirtualFile(url));
  }
  
  private VirtualFile toVirtualFile(URL url) {
    try {
      return VFS.getChild(url.toURI());
    } catch (URISyntaxException e) {
      // A URL that is not a valid URI is rethrown as an unchecked exception, so callers see no
      // checked error.
      throw Throwables.propagate(e);
    }
  }
}
