/*
 * Builds a ComputedTypekeyColumnDataImpl from a computed typekey element using only the attribute
 * reading inherited from the computed-field base. The element's expression, primaryPath and paths
 * become the typekey column's data, and child elements are ignored.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ComputedTypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Record information about the specified computed typekey column.
 */
public class ComputedTypekeyElementProcessor extends ComputedFieldElementProcessor
{
  private ComputedTypekeyColumnDataImpl _result;

  protected ComputedTypekeyElementProcessor(@NotNull final SimpleXmlNode nodeToProcess,
                                            @NotNull final WritableMetadataService owningService,
                                            @Nullable final ElementProcessor parent,
                                            @NotNull final DeclLocation declLocation,
                                            @NotNull final WritableMetadataErrorList errorList,
                                            final boolean customerExtension)
  {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    _result = new ComputedTypekeyColumnDataImpl();

    // Runs after the result is assigned because the inherited processAttributes casts getResult to
    // ComputedFieldDataImpl and writes to it. Before the assignment the result would be null.
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult()
  {
    return _result;
  }

  /**
   * Nested elements contribute nothing to a computed typekey.
   */
  @Override
  protected void addChild(@NotNull final Object processedChildElement)
  {
    //Do nothing
  }
}
