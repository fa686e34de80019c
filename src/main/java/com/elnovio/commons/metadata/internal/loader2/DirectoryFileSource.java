/*
 * Base for sources that turn a subclass-supplied set of files into FileXMLSource objects of one
 * fixed XMLSourceType. sources() lazily wraps each resource from files(). includeFile lets
 * subclasses filter by name suffix against the extensions copied at construction.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import gw.fs.IFile;
import gw.fs.IResource;

import java.util.List;

public abstract class DirectoryFileSource
{
  private final List<String> _fileExtensions;
  private final XMLSourceType _type;

  protected DirectoryFileSource(XMLSourceType type, Iterable<? extends String> fileExtensions) {
    _type = type;
    _fileExtensions = ImmutableList.copyOf(fileExtensions);
  }

  public Iterable<FileXMLSource> sources() {
    return Iterables.transform(files(), new Function<IResource, FileXMLSource>() {
      @Override
      public FileXMLSource apply(IResource file) {
        // files() must yield only IFile entries; any other resource fails this cast when that
        // element is reached.
        return new FileXMLSource((IFile) file, _type);
      }
    });
  }

  public abstract Iterable<? extends IResource> files();

  protected boolean includeFile(IFile file) {
    String fileName = file.getName();
    for (String fileExtension : _fileExtensions) {
      // This is a case-sensitive suffix test: with ".xml" listed, "a.xml" passes but "a.XML" does
      // not. An empty extension list rejects every file.
      if (fileName.endsWith(fileExtension)) {
        return true;
      }
    }
    return false;
  }
}
