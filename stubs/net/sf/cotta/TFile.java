// Stand-in for the open-source file library Cotta's net.sf.cotta.TFile (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sf.cotta.io.IoManager;
import net.sf.cotta.io.IoProcessor;
import net.sf.cotta.io.OutputManager;
import net.sf.cotta.io.OutputMode;
import net.sf.cotta.io.OutputProcessor;
import net.sf.cotta.io.StreamSource;

/**
 * A file, existing or not, at a path of a file system.
 */
public class TFile {

  private final TFileFactory _factory;
  private final TPath _path;

  public TFile(TFileFactory factory, TPath path) {
    _factory = factory;
    _path = path;
  }

  private FileSystem fs() {
    return _factory.getFileSystem();
  }

  public TPath toPath() {
    return _path;
  }

  /** The path as the file system shows it. */
  public String path() {
    return fs().pathString(_path);
  }

  public String name() {
    return _path.lastElementName();
  }

  /** The name without the extension and its dot. */
  public String basename() {
    String name = name();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  /** The part of the name after the last dot; "" if there is none. */
  public String extname() {
    String name = name();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1);
  }

  public TDirectory parent() {
    TPath parent = _path.parent();
    return parent == null ? null : new TDirectory(_factory, parent);
  }

  public boolean exists() {
    return fs().fileExists(_path);
  }

  /** Creates the file, empty, with its missing directories; an existing file is left alone. */
  public TFile create() throws TIoException {
    if (!exists()) {
      parent().ensureExists();
      fs().createFile(_path);
    }
    return this;
  }

  /** Deletes the file if it exists. */
  public void delete() throws TIoException {
    if (exists()) {
      fs().deleteFile(_path);
    }
  }

  public long length() {
    return fs().fileLength(_path);
  }

  public File toJavaFile() {
    return fs().toJavaFile(_path);
  }

  /** Streams on this file, which the caller closes; output creates missing directories. */
  public IoManager io() {
    return new IoManager(streamSource());
  }

  private StreamSource streamSource() {
    return new StreamSource() {
      public InputStream inputStream() throws IOException {
        return fs().createInputStream(_path);
      }

      public OutputStream outputStream(OutputMode mode) throws IOException {
        parent().ensureExists();
        return fs().createOutputStream(_path, mode);
      }
    };
  }

  /** A stream writing the file, its directories created; the caller closes it. */
  public OutputStream outputStream(OutputMode mode) throws TIoException {
    parent().ensureExists();
    return fs().createOutputStream(_path, mode);
  }

  /** Runs the processor on this file's streams and closes them afterwards. */
  public void open(IoProcessor processor) throws TIoException {
    IoManager io = io();
    try {
      try {
        processor.process(io);
      } finally {
        io.close();
      }
    } catch (TIoException e) {
      throw e;
    } catch (IOException e) {
      throw new TIoException(_path, "I/O failure", e);
    }
  }

  /** Replaces the content with what the processor writes; the streams are closed afterwards. */
  public void write(OutputProcessor processor) throws TIoException {
    OutputManager out = new OutputManager(streamSource(), OutputMode.OVERWRITE);
    try {
      try {
        processor.process(out);
      } finally {
        out.close();
      }
    } catch (TIoException e) {
      throw e;
    } catch (IOException e) {
      throw new TIoException(_path, "I/O failure", e);
    }
  }

  public void visit(FileVisitor visitor) throws TIoException {
    visitor.visit(this);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TFile && ((TFile) o)._path.equals(_path)
        && ((TFile) o).fs().equals(fs());
  }

  @Override
  public int hashCode() {
    return _path.hashCode();
  }

  @Override
  public String toString() {
    return path();
  }
}
