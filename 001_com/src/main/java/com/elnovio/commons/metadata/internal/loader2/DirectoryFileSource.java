package com.elnovio.commons.metadata.internal.loader2;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.io.File;
import java.util.List;

abstract class DirectoryFileSource
{
  private final List<String> _fileExtensions;
  private final XMLSourceType _type;

  protected DirectoryFileSource(XMLSourceType type, Iterable<? extends String> fileExtensions) {
    _type = type;
    _fileExtensions = ImmutableList.copyOf(fileExtensions);
  }

  public Iterable<XMLSource> sources() {
    return Iterables.transform(files(), new Function<File, XMLSource>() {
      @Override
      public XMLSource apply(File file) {
        return new FileXMLSource(file, _type);
      }
    });
  }

  public abstract Iterable<? extends File> files();

  protected boolean includeFile(File file) {
    String fileName = file.getName();
    for (String fileExtension : _fileExtensions) {
      if (fileName.endsWith(fileExtension)) {
        return true;
      }
    }
    return false;
  }
}
