package gw.lang;

import gw.pl.util.FileUtil;

import java.io.File;

import manifold.internal.runtime.Bootstrap;

import org.apache.commons.lang.StringUtils;

/**
 * Each method takes the enhanced string as its first parameter, named that.
 */
public class GWBaseStringEnhancement {
  private static String ENHANCED$TYPE;

  static {
    Bootstrap.init();
  }

  /**
   * Returns true if this string is empty (this == null or this == "")
   *
   * @param that the string to check
   * @return true if the string is null or empty
   */
  public static boolean isEmpty(String that)
  {
    // Returns true for null and for the empty string, and false for a string of only whitespace.
    return StringUtils.isEmpty(that);
  }

  /**
   * Write the string to disk at the specified file location
   * @param outputFile The file to write the string to
   */
  public static void writeTo(String that, File outputFile) {
    FileUtil.write(outputFile, that);
  }

}
