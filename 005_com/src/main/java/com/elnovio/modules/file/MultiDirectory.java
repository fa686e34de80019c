package com.elnovio.modules.file;

import java.io.File;

/**
 * A directory made of the same directory in several modules, all of whose files count. The backing
 * directories keep the order they are given in.
 */
public class MultiDirectory extends VirtualDirectory {

  public MultiDirectory(File... backingDirs) {
    super(backingDirs);
  }

  /**
   * The backing directories of the virtual directory, seen as one multi directory.
   */
  public MultiDirectory(VirtualDirectory vdir) {
    super(vdir.resolve().clone());
  }

  @Override
  public MultiDirectory getDir(String dirName) {
    File[] backingDirs = resolve();
    File[] subDirs = new File[backingDirs.length];
    for (int i = 0; i < backingDirs.length; i++) {
      subDirs[i] = new File(backingDirs[i], dirName);
    }
    return new MultiDirectory(subDirs);
  }
}
