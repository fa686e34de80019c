package com.elnovio.commons.metadata.internal.loader2;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

/**
 * All metadata files of one kind: the base directories first, then the files packed in jars, then
 * the extensions directory.
 */
class MetadataFileSource implements MetadataGenerator
{
  private final MultiDirFileSource _metadataSource;
  private final JarFileSource _jarSource;
  private final SingleDirFileSource _extensionsSource;
  private String _filterFileName;

  MetadataFileSource(MultiDirFileSource metadataSource, SingleDirFileSource extensionsSource)
  {
    this(metadataSource, null, extensionsSource);
  }

  MetadataFileSource(MultiDirFileSource metadataSource, JarFileSource jarSource, SingleDirFileSource extensionsSource)
  {
    _metadataSource = metadataSource;
    _jarSource = jarSource;
    _extensionsSource = extensionsSource;
  }

  /**
   * Keeps only the files whose name without extension is the given name, e.g. "Currency" keeps
   * "Currency.tti" and "Currency.ttx". Null keeps every file.
   */
  void setFilterFileName(String filterFileName)
  {
    _filterFileName = filterFileName;
  }

  public Iterable<? extends XMLSource> generate(EntityLoader entityLoader)
  {
    Iterable<FileXMLSource> sources = _jarSource == null
        ? Iterables.concat(_metadataSource.sources(), _extensionsSource.sources())
        : Iterables.concat(_metadataSource.sources(), _jarSource.sources(), _extensionsSource.sources());
    if (_filterFileName == null) {
      return sources;
    }
    return Iterables.filter(sources, new Predicate<FileXMLSource>() {
      public boolean apply(FileXMLSource source) {
        return _filterFileName.equals(source.getFile().getBaseName());
      }
    });
  }
}
