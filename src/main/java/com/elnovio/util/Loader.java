package com.elnovio.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * An open input stream on a file or class path resource, closed with the loader (e.g. by try-with-resources).
 */
public class Loader implements AutoCloseable {
  private final InputStream _in;

  private Loader(InputStream in) {
    _in = in;
  }

  public static Loader load(Path path) throws IOException {
    return new Loader(Files.newInputStream(path));
  }

  /**
   * Opens the class path resource of that name, relative to the class.
   */
  public static Loader load(Class<?> cls, String resource) throws IOException {
    InputStream in = cls.getResourceAsStream(resource);
    if (in == null) {
      throw new FileNotFoundException("No resource " + resource + " next to " + cls.getName());
    }
    return new Loader(in);
  }

  public InputStream getInputStream() {
    return _in;
  }

  @Override
  public void close() throws IOException {
    _in.close();
  }
}
