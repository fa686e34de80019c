package com.elnovio.modules.file;

import java.io.File;
import java.util.List;

/**
 * Work done on each file of a walk over a multi directory: the list holds every copy of one file
 * name, in the order of the backing directories.
 */
public interface MultiFileBlock {
  void run(List<File> files);
}
