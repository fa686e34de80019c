/*
 * Describes a directory whose files are visited through FileBlock callbacks. The UTIL helpers wrap
 * the block so that only files accepted by a FileFilter, or files whose names end with a given
 * suffix, reach it.
 */
package com.elnovio.modules.file;

import gw.pl.file.FileBlock;

import java.io.File;
import java.io.FileFilter;

public interface Directory {
  class UTIL
  {
    public static void eachFile(Directory dir, final FileBlock block, final FileFilter predicate) {
      dir.eachFile(new FileBlock() {
            public void run(File file) {
              if (predicate.accept(file)) {
                block.run(file);
              }
            }
          });
    }

    public static void eachFileWithSuffix(Directory dir, final FileBlock block, final String suffix) {
      eachFile(dir, block, new FileFilter() {
            public boolean accept(File file) {
              // The match is case-sensitive on the bare name: suffix ".xml" accepts a.xml but not
              // A.XML.
              return file.getName().endsWith(suffix);
            }
          });
    }
  }

  String getName();

  boolean exists();

  File getFile(String fileName);

  Directory getDir(String dirName);

  void eachFileInTree(FileBlock block);

  void eachFile(FileBlock block);
}
