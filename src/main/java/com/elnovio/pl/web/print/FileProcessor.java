package com.elnovio.pl.web.print;

import java.io.File;
import java.io.IOException;

/**
 * Works on a file handed to it, e.g. a temporary file to write print output into.
 */
public interface FileProcessor
{
  /**
   * @return true when the file can be removed afterwards
   */
  boolean processFile( File file ) throws IOException;
}
