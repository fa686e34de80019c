package com.elnovio.tools.dictionary.security;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.common.io.Resources;
import com.elnovio.util.io.CheckedPrintWriter;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Base class for all classes that write security dictionary.
 */
public abstract class AbstractSecurityDictionaryWriter {
  /**
   * Method that actually writes security dictionary content to its destination.
   *
   * @throws IOException if an I/O error occurs
   */
  public abstract void writeContent() throws IOException;

  /**
   * Copies file from classpath to the directory represented by {@code outputDir}.
   * Path is relative to the class represented by {@code rootClass}.
   *
   * @param rootClass
   *          class determining the "root" location on the classpath
   * @param relativeResourcePath
   *          path to desired resource relative the {@code rootClass}
   * @param outputDir
   *          output base directory
   * @throws IOException
   *           if an I/O error occurs
   */
  protected void copyResourceToFile(final Class<?> rootClass, final String relativeResourcePath,
                                    final File outputDir) throws IOException {
    // Guava resolves the path relative to the package of rootClass unless it starts with "/", and
    // throws IllegalArgumentException when the resource is absent.
    final URL resource = Resources.getResource(rootClass, relativeResourcePath);
    // Only the last path segment is kept, so "x/y/a.txt" is written as outputDir/a.txt.
    final String fileName = new File(relativeResourcePath).getName();

    // An existing file of that name is overwritten, and outputDir itself is not created here.
    Resources.asByteSource(resource).copyTo(
        Files.asByteSink(new File(outputDir, fileName)));
  }


  /**
   * Create a checked print writer over the provided file.
   *
   * @param out
   *          output file
   * @return checked print writer instance
   * @throws IOException if an I/O error occurs
   */
  protected CheckedPrintWriter newPrintWriter(final File out) throws IOException {
    // Missing parent directories are created first so that opening the writer does not fail on a
    // fresh output tree.
    Files.createParentDirs(out);
    return new CheckedPrintWriter(Files.newWriter(out, Charsets.UTF_8));
  }
}
