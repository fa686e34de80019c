/*
 * Supplies a DirectoryFileSource with files gathered from a MultiDirectory, passing the type and
 * file extensions to the superclass unchanged.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.google.common.collect.Lists;
import com.elnovio.modules.file.MultiDirectory;
import com.elnovio.modules.file.MultiFileBlock;

import gw.config.CommonServices;
import gw.fs.IFile;
import gw.fs.IResource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiDirFileSource extends DirectoryFileSource {

  private final MultiDirectory _dir;

  public MultiDirFileSource(MultiDirectory dir, XMLSourceType type, String ... fileExtensions) {
    super(type, Arrays.asList(fileExtensions));
    _dir = dir;
  }

  @Override
  public Iterable<? extends IResource> files() {
    final ArrayList<IResource> resultFiles = new ArrayList<IResource>();
    // eachFile hands over groups of files, and each group must be non-empty because get(0) is
    // read. A group is kept only when its first file passes includeFile. Its files are then added
    // in reverse, so [a, b, c] yields c, b, a.
    _dir.eachFile(new MultiFileBlock() {
      public void run(List<File> list) {
        IFile first = CommonServices.getFileSystem().getIFile(list.get(0));
        if (includeFile(first)) {
          Iterable<File> reverse = Lists.reverse(list);
          for (File file: reverse) {
            resultFiles.add(CommonServices.getFileSystem().getIFile(file));
          }
        }
      }
    });
    return resultFiles;
  }
}
