/*
 * Builds this source's file list from a MultiDirectory by filtering each group of files it
 * reports, keeping or dropping each group whole.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.google.common.collect.Iterables;
import com.elnovio.modules.file.MultiDirectory;
import com.elnovio.modules.file.MultiFileBlock;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiDirFileSource extends DirectoryFileSource
{
  private final MultiDirectory _dir;

  public MultiDirFileSource( MultiDirectory dir, XMLSourceType type, String... fileExtensions)
  {
    super(type, Arrays.asList(fileExtensions));
    _dir = dir;
  }

  @Override
  public Iterable<? extends File> files()
  {
    final ArrayList<File> result = new ArrayList<File>();
    _dir.eachFile(new MultiFileBlock() {
      @Override
      public void run( List<File> fileList )
      {
        // Only the first file of the group is tested, so an empty list here would throw
        // IndexOutOfBoundsException.
        File file = fileList.get(0);
        if (includeFile(file)) {
          // Reversal puts the group's last file first: for [a, b, c] the result gains c, b, a.
          Iterables.addAll(result, Iterables.reverse(fileList));
        }
      }
    });
    return result;
  }
}
