// Stand-in for the open-source file library Cotta's net.sf.cotta.FileSystem (Maven Central has only its parent POM): a small working replacement over java.io/java.nio, only the members this code calls.
package net.sf.cotta;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import net.sf.cotta.io.OutputMode;

/**
 * Where the files and directories named by TPaths live: on disk, in memory, in an archive.
 */
public interface FileSystem {

  boolean fileExists(TPath path);

  /** Creates an empty file; its directory must exist. */
  void createFile(TPath path) throws TIoException;

  void deleteFile(TPath path) throws TIoException;

  boolean dirExists(TPath path);

  /** Creates the directory; its parent must exist. */
  void createDir(TPath path) throws TIoException;

  /** The directories directly below the path. */
  TPath[] listDirs(TPath path) throws TIoException;

  /** The files directly below the path. */
  TPath[] listFiles(TPath path) throws TIoException;

  InputStream createInputStream(TPath path) throws TIoException;

  FileChannel createInputChannel(TPath path) throws TIoException;

  OutputStream createOutputStream(TPath path, OutputMode mode) throws TIoException;

  /** The channel of an output stream this file system made for the path. */
  FileChannel createOutputChannel(TPath path, OutputStream outputStream) throws TIoException;

  /** Deletes the directory, which must be empty. */
  void deleteDirectory(TPath path) throws TIoException;

  void moveFile(TPath source, TPath destination) throws TIoException;

  void moveDirectory(TPath source, TPath destination) throws TIoException;

  /** The path as shown to people. */
  String pathString(TPath path);

  long fileLength(TPath path);

  long fileLastModified(TPath path);

  File toJavaFile(TPath path);

  String toCanonicalPath(TPath path);
}
