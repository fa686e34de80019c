package com.elnovio.commons.file;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.jar.JarFileDirectoryImpl;
import gw.lang.reflect.module.IProtocolAdapter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Maps "jar" URLs ("jar:file:/path/lib.jar!/entry/path") onto read-only IDirectory and IFile views
 * of the entries inside the archive.
 */
public class ZipProtocolAdapter implements IProtocolAdapter {

  @Override
  public String[] getSupportedProtocols() {
    return new String[]{"jar"};
  }

  @Override
  public IDirectory getIDirectory(URL url) {
    String[] parts = split(url);
    return new JarFileDirectoryImpl(toFile(parts[0])).dir(parts[1]);
  }

  @Override
  public IFile getIFile(URL url) {
    String[] parts = split(url);
    return new JarFileDirectoryImpl(toFile(parts[0])).file(parts[1]);
  }

  /**
   * Splits the URL path at the first "!/" into the archive's URL and the entry path; a path without
   * "!/" names the archive root.
   */
  private static String[] split(URL url) {
    String path = url.getPath();
    int bang = path.indexOf("!/");
    if (bang < 0) {
      return new String[]{path, ""};
    }
    return new String[]{path.substring(0, bang), path.substring(bang + 2)};
  }

  /**
   * The checked URISyntaxException is rethrown unchecked, because the interface methods declare no
   * exceptions.
   */
  private static File toFile(String archiveUrl) {
    try {
      return new File(new URL(archiveUrl).toURI());
    } catch (URISyntaxException | MalformedURLException e) {
      throw new RuntimeException(e);
    }
  }
}
