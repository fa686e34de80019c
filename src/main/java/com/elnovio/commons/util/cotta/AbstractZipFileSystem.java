/*
 * A read-only base for cotta file systems whose contents come from a zip stream. The constructor
 * only records the name; each subclass calls load at the end of its own constructor, and load
 * passes every entry in order to readZipEntry and then closes the streams. Every write, delete and
 * move operation throws UnsupportedOperationException, and most of them are final. Canonical paths
 * combine the stored name with the subclass's pathString.
 */
package com.elnovio.commons.util.cotta;

import gw.util.StreamUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.sf.cotta.FileSystem;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.io.OutputMode;

/**
 * A base abstraction for systems that can be initialized from a {@link java.util.zip.ZipInputStream}.
 */
public abstract class AbstractZipFileSystem implements FileSystem {
  protected final String _name;

  /**
   * The subclass's field initializers run only after this constructor returns, so loading here
   * would reach readZipEntry before the subclass's fields exist; subclasses call load themselves.
   */
  public AbstractZipFileSystem(final InputStream in, String name) throws IOException {
    _name = name;
  }

  /**
   * Each entry must be consumed inside readZipEntry before the loop moves on, because getNextEntry
   * skips whatever remains of the current entry.
   */
  protected void load(final InputStream in) throws IOException {
    ZipInputStream zipIn = null;
    try {
      zipIn = new ZipInputStream(in);
      ZipEntry entry = zipIn.getNextEntry();
      while (entry != null) {
        readZipEntry(zipIn, entry);
        entry = zipIn.getNextEntry();
      }
    }
    finally {
      try {
        // Close errors are swallowed, so an IOException thrown from the read loop is the one that
        // reaches the caller.
        StreamUtil.close(new Closeable[]{zipIn, in});
      } catch (IOException e) {
        // failures while closing are ignored
      }
    }
  }

  /**
   * Reads the given entry, which must be done using the stream.
   */
  protected abstract void readZipEntry(ZipInputStream zipIn, ZipEntry entry) throws IOException;

  @Override
  public final void createDir(TPath path) throws TIoException {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void createFile(TPath path) throws TIoException {
    throw new UnsupportedOperationException();
  }

  public final void deleteFile(TPath path) throws TIoException {
    throw new UnsupportedOperationException();
  }

  @Override
  public final OutputStream createOutputStream(TPath path, OutputMode mode) throws TIoException {
    throw new UnsupportedOperationException();
  }

  @Override
  public FileChannel createOutputChannel(TPath path, OutputStream outputStream) throws TIoException {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void deleteDirectory(TPath path) throws TIoException {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void moveFile(TPath source, TPath destination) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void moveDirectory(TPath path, TPath path1) throws TIoException {
    throw new UnsupportedOperationException();
  }

  @Override
  public long fileLastModified(final TPath path) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String toCanonicalPath(final TPath path) {
    return "zip://" + _name + "!" + pathString(path);
  }
}
