package com.elnovio.modules.file;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

  /**
   * Passes each file name once, with all of its copies in the order of the backing directories.
   */
  public void eachFile(MultiFileBlock block) {
    Map<String, List<File>> copiesByName = new LinkedHashMap<String, List<File>>();
    for (File dir : resolve()) {
      File[] files = dir.listFiles();
      if (files != null) {
        for (File file : files) {
          List<File> copies = copiesByName.get(file.getName());
          if (copies == null) {
            copies = new ArrayList<File>();
            copiesByName.put(file.getName(), copies);
          }
          copies.add(file);
        }
      }
    }
    for (List<File> copies : copiesByName.values()) {
      block.run(copies);
    }
  }
}
