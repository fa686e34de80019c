// Stand-in for the open-source file library Cotta's net.sf.cotta.physical.PhysicalFileSystem (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta.physical;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.io.OutputMode;
import net.sf.cotta.system.FileSystem;

/**
 * The file system on disk; relative paths are taken from the working directory.
 */
public class PhysicalFileSystem implements FileSystem {

  public static final PhysicalFileSystem instance = new PhysicalFileSystem();

  public File toJavaFile(TPath path) {
    return new File(path.toPathString());
  }

  public boolean fileExists(TPath path) {
    return toJavaFile(path).isFile();
  }

  public void createFile(TPath path) throws TIoException {
    try {
      if (!toJavaFile(path).createNewFile()) {
        throw new TIoException(path, "file already exists");
      }
    } catch (IOException e) {
      throw new TIoException(path, "cannot create file", e);
    }
  }

  public void deleteFile(TPath path) throws TIoException {
    if (!toJavaFile(path).delete()) {
      throw new TIoException(path, "cannot delete file");
    }
  }

  public boolean dirExists(TPath path) {
    return toJavaFile(path).isDirectory();
  }

  public void createDir(TPath path) throws TIoException {
    File dir = toJavaFile(path);
    if (!dir.mkdir() && !dir.isDirectory()) {
      throw new TIoException(path, "cannot create directory");
    }
  }

  public TPath[] listDirs(TPath path) throws TIoException {
    return list(path, true);
  }

  public TPath[] listFiles(TPath path) throws TIoException {
    return list(path, false);
  }

  private TPath[] list(TPath path, boolean dirs) throws TIoException {
    File[] children = toJavaFile(path).listFiles();
    if (children == null) {
      throw new TIoException(path, "cannot list directory");
    }
    Arrays.sort(children);
    List<TPath> result = new ArrayList<TPath>();
    for (File child : children) {
      if (dirs ? child.isDirectory() : child.isFile()) {
        result.add(path.join(child.getName()));
      }
    }
    return result.toArray(new TPath[result.size()]);
  }

  public InputStream createInputStream(TPath path) throws TIoException {
    try {
      return new FileInputStream(toJavaFile(path));
    } catch (IOException e) {
      throw new TIoException(path, "cannot read file", e);
    }
  }

  public FileChannel createInputChannel(TPath path) throws TIoException {
    return ((FileInputStream) createInputStream(path)).getChannel();
  }

  public OutputStream createOutputStream(TPath path, OutputMode mode) throws TIoException {
    try {
      return new FileOutputStream(toJavaFile(path), mode == OutputMode.APPEND);
    } catch (IOException e) {
      throw new TIoException(path, "cannot write file", e);
    }
  }

  public FileChannel createOutputChannel(TPath path, OutputStream outputStream) throws TIoException {
    if (!(outputStream instanceof FileOutputStream)) {
      throw new TIoException(path, "not a file output stream");
    }
    return ((FileOutputStream) outputStream).getChannel();
  }

  public void deleteDirectory(TPath path) throws TIoException {
    if (!toJavaFile(path).delete()) {
      throw new TIoException(path, "cannot delete directory");
    }
  }

  public void moveFile(TPath source, TPath destination) throws TIoException {
    move(source, destination);
  }

  public void moveDirectory(TPath source, TPath destination) throws TIoException {
    move(source, destination);
  }

  private void move(TPath source, TPath destination) throws TIoException {
    try {
      Files.move(toJavaFile(source).toPath(), toJavaFile(destination).toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new TIoException(source, "cannot move to " + destination, e);
    }
  }

  public String pathString(TPath path) {
    return path.toPathString();
  }

  public long fileLength(TPath path) {
    return toJavaFile(path).length();
  }

  public long fileLastModified(TPath path) {
    return toJavaFile(path).lastModified();
  }

  public String toCanonicalPath(TPath path) {
    try {
      return toJavaFile(path).getCanonicalPath();
    } catch (IOException e) {
      return toJavaFile(path).getAbsolutePath();
    }
  }
}
