package gw.lang;

import gw.pl.util.FileUtil;

import java.io.File;

import manifold.internal.runtime.Bootstrap;

/**
 * Neither method takes a File argument. Both pass straight through to FileUtil.
 */
public class GWFileEnhancement {
  private static File ENHANCED$TYPE;

  static {
    Bootstrap.init();
  }

  /**
   * Get the directory to place deletable temporary files into
   *
   * @return the temporary file directory
   */
  public static File getDeletableTempFileDirectory()
  {
    return FileUtil.getDeletableTempFileDirectory();
  }

  /**
   * Creates a deletable temporary file
   *
   * @param namePrefix the file name prefix
   * @param ext        the file extension
   * @return the created file
   */
  public static File createDeletableTempFile(String namePrefix, String ext)
  {
    // namePrefix and ext are passed on unchanged.
    return FileUtil.createDeletableTempFile(namePrefix, ext);
  }

}
