package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.file.FileBlock;
import com.elnovio.modules.file.Directory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

class SingleDirFileSource extends DirectoryFileSource
{
  private final Directory _dir;

  public SingleDirFileSource( Directory dir, XMLSourceType type, String... fileExtensions)
  {
    super(type, Arrays.asList(fileExtensions));
    _dir = dir;
  }

  @Override
  public Iterable<? extends File> files()
  {
    final ArrayList<File> result = new ArrayList<File>();
    // Keeps every file that includeFile accepts, in the order eachFile visits them. The result is
    // empty when nothing matches.
    _dir.eachFile(new FileBlock() {
      @Override
      public void run( File file )
      {
        if (includeFile(file)) {
          result.add(file);
        }
      }
    });
    return result;
  }
}
