/*
 * Writes the files of a generated HTML app into a zip archive held in memory. Each getOutputStream
 * call starts a new zip entry, optionally under a fixed subdirectory, and returns a stream that
 * writes into that entry. Only one such stream may be open at a time, which _wasClosed tracks.
 * close finishes the archive, and the bytes are read through getByteArrayOutputStream or size.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class InMemoryZipHtmlAppBuilderOutputHandler implements HtmlAppBuilderOutputHandler {

  private final String _forceSubdir;
  private final ByteArrayOutputStream _baos;
  private final ZipOutputStream _zos;
  /**
   * Starts as true so that the first getOutputStream call passes the open-entry check.
   */
  private boolean _wasClosed = true;
  private final DuplicateDirDifferentCaseOutputPathVerifier _pathVerifier;

  public InMemoryZipHtmlAppBuilderOutputHandler() {
    this(null);
  }

  public InMemoryZipHtmlAppBuilderOutputHandler(String forceSubdir) {
    _forceSubdir = forceSubdir;
    _baos = new ByteArrayOutputStream();
    _zos = new ZipOutputStream(_baos);
    _pathVerifier = new DuplicateDirDifferentCaseOutputPathVerifier();
  }

  @Override
  public void initialize() {
    // Do nothing
  }

  public void close() throws IOException {
    _zos.close();
  }

  public ByteArrayOutputStream getByteArrayOutputStream() {
    return _baos;
  }

  public ZipOutputStream getZipOutputStream() {
    return _zos;
  }

  @Override
  public void mkdirs(String path) {
    // Do nothing, zip entries need no directories
  }

  @Override
  public void mkdirs(String parent, String child) {
    // Do nothing, zip entries need no directories
  }

  @Override
  public void mkdirsParent(String path) {
    // Do nothing, zip entries need no directories
  }

  @Override
  public OutputStream getOutputStream(String path) throws IOException {
    // The path is checked before the subdirectory is prefixed, so the verifier sees the caller's
    // relative path.
    _pathVerifier.verify(path);
    if (_forceSubdir != null) {
      path = _forceSubdir + "/" + path;
    }
    if (!_wasClosed) {
      throw new IllegalStateException("Previous zip entry was not closed before putting new entry");
    }
    _wasClosed = false;
    ZipEntry zipEntry = new ZipEntry(path);
    // ZipOutputStream.putNextEntry finishes any entry still open, so the returned stream's close
    // only has to reset the flag.
    _zos.putNextEntry(zipEntry);
    return new OutputStream() {
      @Override
      public void write(int b) throws IOException {
        _zos.write(b);
      }

      @Override
      public void write(byte[] b) throws IOException {
        _zos.write(b);
      }

      @Override
      public void write(byte[] b, int off, int len) throws IOException {
        _zos.write(b, off, len);
      }

      @Override
      public void flush() throws IOException {
        _zos.flush();
      }

      @Override
      public void close() throws IOException {
        // OutputStream.close does nothing, so the shared zip stream stays open for later entries
        // and only the flag changes.
        super.close();
        _wasClosed = true;
      }
    };
  }

  public int size() {
    // Counts the bytes written so far; before close, this count leaves out the zip's central
    // directory, which is written when the archive is finished.
    return _baos.size();
  }

}
