package com.elnovio.pl.persistence.metadata.reader.schema;

import com.elnovio.simplexmlschema.info.ElementToClassNameMapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps every element name to its node class name according to its type in the schema
 * (internal/external/and internaltypelist).
 */
public class ElementToClassNameMapperImpl implements ElementToClassNameMapper
{
  @Override
  @Nullable
  public String classNameForElement(@NotNull String elementName)
  {
    // Appends "Node" to the mapped prefix, so "viewEntityLink" becomes "ViewEntityLinkNode" and
    // "column" becomes "ScalarColumnNode".
    return MetadataMapper.getClassNamePrefix(elementName) + "Node";
  }
}
