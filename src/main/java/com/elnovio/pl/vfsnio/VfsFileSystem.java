package com.elnovio.pl.vfsnio;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Gives the java.nio.file Path of an IDE virtual file: a local file is a path of the default file
 * system, and an entry of a jar (a "jar" virtual file, "/path/lib.jar!/entry") is a path inside the
 * jar's zip file system.
 */
public class VfsFileSystem {
  public static final VfsFileSystem HOLDER = new VfsFileSystem();

  private static final String JAR_SEPARATOR = "!/";

  /**
   * One zip file system per jar, opened on first use and kept open.
   */
  private final ConcurrentMap<Path, FileSystem> _jars = new ConcurrentHashMap<>();

  public Path toPath(VirtualFile file) {
    String path = file.getPath();
    int separator = path.indexOf(JAR_SEPARATOR);
    if (separator < 0) {
      return Paths.get(path);
    }
    Path jar = Paths.get(path.substring(0, separator));
    FileSystem jarFileSystem = _jars.computeIfAbsent(jar, j -> {
      try {
        return FileSystems.newFileSystem(j, (ClassLoader) null);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    });
    return jarFileSystem.getPath("/" + path.substring(separator + JAR_SEPARATOR.length()));
  }
}
