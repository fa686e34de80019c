// Stand-in for the open-source file library Cotta's net.sf.cotta.memory.InMemoryFileSystem (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta.memory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.sf.cotta.PathContent;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.io.OutputMode;
import net.sf.cotta.system.FileSystem;

/**
 * A file system held in memory. The roots ("/" and ".") always exist. Written content becomes
 * visible when its output stream is closed. Thread-safe.
 */
public class InMemoryFileSystem implements FileSystem {

  private final Set<TPath> _dirs = new HashSet<TPath>();
  private final Map<TPath, byte[]> _files = new HashMap<TPath, byte[]>();
  private final Map<TPath, Long> _modified = new HashMap<TPath, Long>();

  public InMemoryFileSystem() {
    _dirs.add(TPath.parse("/"));
    _dirs.add(TPath.parse("."));
  }

  public synchronized boolean fileExists(TPath path) {
    return _files.containsKey(path);
  }

  public synchronized boolean dirExists(TPath path) {
    return _dirs.contains(path);
  }

  private void checkParent(TPath path) throws TIoException {
    TPath parent = path.parent();
    if (parent == null || !_dirs.contains(parent)) {
      throw new TIoException(path, "parent directory does not exist");
    }
    if (_dirs.contains(path) || _files.containsKey(path)) {
      throw new TIoException(path, "already exists");
    }
  }

  public synchronized void createFile(TPath path) throws TIoException {
    checkParent(path);
    store(path, new byte[0]);
  }

  private void store(TPath path, byte[] content) {
    _files.put(path, content);
    _modified.put(path, System.currentTimeMillis());
  }

  public synchronized void deleteFile(TPath path) throws TIoException {
    if (_files.remove(path) == null) {
      throw new TIoException(path, "file does not exist");
    }
    _modified.remove(path);
  }

  public synchronized void createDir(TPath path) throws TIoException {
    checkParent(path);
    _dirs.add(path);
  }

  public synchronized void deleteDirectory(TPath path) throws TIoException {
    if (!_dirs.contains(path)) {
      throw new TIoException(path, "directory does not exist");
    }
    if (children(path, _dirs).length > 0 || children(path, _files.keySet()).length > 0) {
      throw new TIoException(path, "directory is not empty");
    }
    _dirs.remove(path);
  }

  /** The directories directly below the path (none if it is not a directory). */
  public synchronized TPath[] listDirs(TPath path) {
    return children(path, _dirs);
  }

  /** The files directly below the path (none if it is not a directory). */
  public synchronized TPath[] listFiles(TPath path) {
    return children(path, _files.keySet());
  }

  /** The directories and files directly below the path. */
  public synchronized PathContent list(TPath path) {
    return new PathContent(listDirs(path), listFiles(path));
  }

  private TPath[] children(TPath path, Set<TPath> candidates) {
    TreeMap<String, TPath> sorted = new TreeMap<String, TPath>();
    for (TPath candidate : candidates) {
      if (path.equals(candidate.parent())) {
        sorted.put(candidate.lastElementName(), candidate);
      }
    }
    return sorted.values().toArray(new TPath[sorted.size()]);
  }

  public synchronized InputStream createInputStream(TPath path) throws TIoException {
    byte[] content = _files.get(path);
    if (content == null) {
      throw new TIoException(path, "file does not exist");
    }
    return new ByteArrayInputStream(content);
  }

  public FileChannel createInputChannel(TPath path) throws TIoException {
    throw new TIoException(path, "no file channel in memory");
  }

  public synchronized OutputStream createOutputStream(final TPath path, OutputMode mode) throws TIoException {
    byte[] existing = _files.get(path);
    if (existing == null) {
      checkParent(path);
      store(path, new byte[0]);
      existing = new byte[0];
    }
    final ByteArrayOutputStream out = new ByteArrayOutputStream() {
      private boolean _closed;

      @Override
      public void close() {
        synchronized (InMemoryFileSystem.this) {
          if (!_closed) {
            _closed = true;
            store(path, toByteArray());
          }
        }
      }
    };
    if (mode == OutputMode.APPEND) {
      out.write(existing, 0, existing.length);
    }
    return out;
  }

  public FileChannel createOutputChannel(TPath path, OutputStream outputStream) throws TIoException {
    throw new TIoException(path, "no file channel in memory");
  }

  public synchronized void moveFile(TPath source, TPath destination) throws TIoException {
    byte[] content = _files.get(source);
    if (content == null) {
      throw new TIoException(source, "file does not exist");
    }
    if (!_files.containsKey(destination)) {
      checkParent(destination);
    }
    _files.remove(source);
    _modified.remove(source);
    store(destination, content);
  }

  public synchronized void moveDirectory(TPath source, TPath destination) throws TIoException {
    if (!_dirs.contains(source)) {
      throw new TIoException(source, "directory does not exist");
    }
    checkParent(destination);
    List<TPath> dirs = new ArrayList<TPath>(_dirs);
    for (TPath dir : dirs) {
      if (dir.equals(source) || dir.isDescendantOf(source)) {
        _dirs.remove(dir);
        _dirs.add(rebase(dir, source, destination));
      }
    }
    List<TPath> files = new ArrayList<TPath>(_files.keySet());
    for (TPath file : files) {
      if (file.isDescendantOf(source)) {
        byte[] content = _files.remove(file);
        _modified.remove(file);
        store(rebase(file, source, destination), content);
      }
    }
  }

  private static TPath rebase(TPath path, TPath from, TPath to) {
    String rest = path.toPathString().substring(from.toPathString().length());
    return to.join(rest);
  }

  public String pathString(TPath path) {
    return path.toPathString();
  }

  public synchronized long fileLength(TPath path) {
    byte[] content = _files.get(path);
    return content == null ? 0L : content.length;
  }

  public synchronized long fileLastModified(TPath path) {
    Long modified = _modified.get(path);
    return modified == null ? 0L : modified;
  }

  /** There is no file on disk for a path in memory. */
  public File toJavaFile(TPath path) {
    throw new UnsupportedOperationException("A path in memory has no java.io.File: " + path);
  }

  public String toCanonicalPath(TPath path) {
    return "memory://" + path.toPathString();
  }
}
