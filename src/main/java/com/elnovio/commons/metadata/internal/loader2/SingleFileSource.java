package com.elnovio.commons.metadata.internal.loader2;

import java.util.Collections;

/**
 * Generates exactly one given source, as when one file is refreshed.
 */
class SingleFileSource implements MetadataGenerator
{
  private final XMLSource _source;

  SingleFileSource(XMLSource source)
  {
    _source = source;
  }

  public Iterable<? extends XMLSource> generate(EntityLoader entityLoader)
  {
    return Collections.singletonList(_source);
  }
}
