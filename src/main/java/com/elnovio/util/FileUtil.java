package com.elnovio.util;

import net.sf.cotta.TFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The file helpers under their older name; see {@link gw.pl.util.FileUtil}.
 */
public class FileUtil extends gw.pl.util.FileUtil {

  /**
   * A UTF-8 reader on the file.
   */
  public static Reader getFileReader(TFile file) throws IOException {
    return new InputStreamReader(file.io().inputStream(), StandardCharsets.UTF_8);
  }

  /**
   * Deletes the directory at the given path with everything in it.
   */
  public static void deleteDirectoryRecursively(String dir) {
    deleteDirectoryRecursively(new File(dir));
  }
}
