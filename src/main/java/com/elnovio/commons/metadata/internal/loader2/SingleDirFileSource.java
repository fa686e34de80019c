/*
 * Lists one directory's files as file-system resources, keeping those the inherited includeFile
 * check accepts, which is set up from a source type and an extension list. files walks the
 * directory with a callback and turns each java.io.File into an IFile before filtering it.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.file.FileBlock;
import com.elnovio.modules.file.Directory;

import gw.config.CommonServices;
import gw.fs.IFile;
import gw.fs.IResource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SingleDirFileSource extends DirectoryFileSource
{
  private final Directory _dir;

  public SingleDirFileSource( Directory dir, XMLSourceType type, String... fileExtensions)
  {
    // The varargs array becomes a fixed-size list view, so giving no extensions passes an empty
    // list.
    super(type, Arrays.asList(fileExtensions));
    _dir = dir;
  }

  @Override
  public Iterable<? extends IResource> files()
  {
    // Final so the anonymous callback below can add to it.
    final ArrayList<IResource> result = new ArrayList<IResource>();
    // Keeps every file that includeFile accepts, in the order eachFile visits them. The result is
    // empty when nothing matches.
    _dir.eachFile(new FileBlock() {
      @Override
      public void run( File file )
      {
        // includeFile works on IFile, so each plain File is converted first.
        IFile iFile = CommonServices.getFileSystem().getIFile(file);
        if (includeFile(iFile)) {
          result.add(iFile);
        }
      }
    });
    return result;
  }
}
