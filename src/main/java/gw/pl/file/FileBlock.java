package gw.pl.file;

import java.io.File;

/**
 * Work done on each file of a walk over a directory.
 */
public interface FileBlock {
  void run(File file);
}
