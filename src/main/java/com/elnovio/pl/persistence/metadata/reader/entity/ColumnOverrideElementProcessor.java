/*
 * Adds two column-only attributes, createhistogram and nullok, to the inherited field-override
 * attribute reading, and copies them as raw strings onto the result object. The class is abstract,
 * so subclasses supply getResult, and that result must be a ColumnOverride.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * Record information about the specified column.
 */
public abstract class ColumnOverrideElementProcessor extends FieldOverrideElementProcessor
{
  ColumnOverrideElementProcessor(@NotNull final SimpleXmlNode nodeToProcess, @NotNull final WritableMetadataService metadataService, @NotNull final ElementProcessor parentElementProcessor, @NotNull final DeclLocation declLocation, @NotNull final WritableMetadataErrorList metadataErrorList, final boolean customerExtension)
  {
    super(nodeToProcess, metadataService, parentElementProcessor, declLocation, metadataErrorList, customerExtension);
  }

  @Override
  protected void processAttributes()
  {
    super.processAttributes();

    // The inherited attributes are read first. The cast then throws ClassCastException if a
    // subclass returns a result that is not a ColumnOverride.
    final ColumnOverride columnOverride = (ColumnOverride) getResult();
    columnOverride.setCreateHistogramAttributeValue(getAttribs().get("createhistogram"));
    columnOverride.setNullableAttributeValue(getAttribs().get("nullok"));
  }
}
