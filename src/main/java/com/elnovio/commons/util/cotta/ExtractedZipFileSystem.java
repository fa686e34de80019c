/*
 * Copies every zip entry onto disk inside a freshly created temporary directory and then answers
 * existence, listing and read calls by forwarding them to the TempFileSystem that owns that
 * directory. Entry names are made absolute with a leading "/", and the delegate maps each one
 * under its temp root, refusing any path that would land outside it. Write and delete calls still
 * throw, through the inherited methods. The caller must call close, which deletes the extracted
 * tree.
 */
package com.elnovio.commons.util.cotta;

import com.elnovio.commons.util.ZipUtil;

import gw.util.StreamUtil;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.TResource;
import net.sf.cotta.io.OutputMode;

/**
 * Extracts a zip file into a temporary directory and pretends to be that according to the {@link net.sf.cotta.FileSystem} contract.
 */
public class ExtractedZipFileSystem extends AbstractZipFileSystem implements TResource {
  /**
   * The TempFileSystem constructor can throw IOException; a field initializer may do that here
   * because the only constructor declares IOException.
   */
  private TempFileSystem _tempFileSystemDelegate = new TempFileSystem();
  private TFileFactory _factory = new TFileFactory(_tempFileSystemDelegate);

  public ExtractedZipFileSystem(final InputStream in, String name) throws IOException {
    super(in, name);
    // Runs after super returns, so the delegate and factory fields are already set when
    // readZipEntry uses them.
    load(in);
  }

  @Override
  protected void readZipEntry(final ZipInputStream zipIn, final ZipEntry entry) throws IOException {
    // An entry named "docs/a.txt" becomes "/docs/a.txt", and the delegate then places it under the
    // temp root.
    String pathString = "/" + entry.getName();
    if (entry.isDirectory()) {
      _factory.dir(pathString).ensureExists();
    }
    else {
      TFile entryFile = _factory.file(pathString);
      OutputStream out = null;
      BufferedOutputStream bos = null;
      try {
        // OVERWRITE means that when a name appears twice in the zip, the later entry's bytes
        // replace the earlier ones.
        out = entryFile.io().outputStream(OutputMode.OVERWRITE);
        bos = new BufferedOutputStream(out);
        ZipUtil.writeFile(zipIn, bos, entry.getSize());
      } finally {
        // The buffered stream is closed before the raw one, so its pending bytes are flushed into
        // the file first.
        StreamUtil.close(new Closeable[]{bos, out});
      }
    }
  }

  public TDirectory getTempDir() {
    return _tempFileSystemDelegate.getTempDir();
  }

  /**
   * Deletes the whole extracted directory; reads made after this no longer find the files.
   */
  public void close() throws TIoException {
    _tempFileSystemDelegate.close();
  }

  @Override
  public boolean fileExists(final TPath path) {
    return _tempFileSystemDelegate.fileExists(path);
  }

  @Override
  public boolean dirExists(final TPath path) {
    return _tempFileSystemDelegate.dirExists(path);
  }

  @Override
  public TPath[] listDirs(final TPath path) throws TIoException {
    return _tempFileSystemDelegate.listDirs(path);
  }

  @Override
  public TPath[] listFiles(final TPath path) throws TIoException {
    return _tempFileSystemDelegate.listFiles(path);
  }

  @Override
  public InputStream createInputStream(final TPath path) throws TIoException {
    return _tempFileSystemDelegate.createInputStream(path);
  }

  @Override
  public FileChannel createInputChannel(final TPath path) throws TIoException {
    return _tempFileSystemDelegate.createInputChannel(path);
  }

  @Override
  public String pathString(final TPath path) {
    // The path comes back untransformed, so the inherited toCanonicalPath shows the zip-relative
    // path, not the location on disk.
    return _tempFileSystemDelegate.pathString(path);
  }

  @Override
  public long fileLength(final TPath path) {
    return _tempFileSystemDelegate.fileLength(path);
  }

  @Override
  public File toJavaFile(final TPath path) {
    return _tempFileSystemDelegate.toJavaFile(path);
  }
}
