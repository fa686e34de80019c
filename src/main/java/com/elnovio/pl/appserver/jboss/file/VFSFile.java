/*
 * Wraps a VirtualFile as a read-only file: reading opens the VirtualFile's stream, name parts come
 * from IFileUtil, and both output methods throw UnsupportedOperationException.
 */
package com.elnovio.pl.appserver.jboss.file;

import gw.fs.IFile;
import gw.fs.IFileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jboss.vfs.VirtualFile;

public class VFSFile extends VFSResource implements IFile {

  public VFSFile(VirtualFile file) {
    super(file);
    // Missing paths are accepted, so a file handle can be made before the file exists; only an
    // existing non-file is refused.
    if (file.exists() && !file.isFile()) {
      throw new IllegalArgumentException("file parameter does not represent a file");
    }
  }

  public InputStream openInputStream() throws IOException{
    return _file.openStream();
  }

  @Override
  public OutputStream openOutputStream() throws IOException {
    throw new UnsupportedOperationException();
  }

  @Override
  public OutputStream openOutputStreamForAppend() throws IOException {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getExtension() {
      return IFileUtil.getExtension(this);
  }

  @Override
  public String getBaseName() {
    return IFileUtil.getBaseName(this);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean exists() {
    // A path that exists as a directory reports false.
    return _file.exists() && _file.isFile();
  }
}
