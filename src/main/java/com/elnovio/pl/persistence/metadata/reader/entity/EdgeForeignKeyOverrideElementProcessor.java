/*
 * Reads an edge-foreign-key override element. After the superclass reads the common override
 * attributes, the raw extractable and overlapTable strings are stored on a new
 * EdgeForeignKeyOverride, which getResult returns. Unlike the edge-foreign-key element reader, the
 * values stay as strings that are null when absent, so an override can tell an unset attribute
 * apart from an explicit false.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.EdgeForeignKeyOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an EdgeForeignKeyOverride element.
 */
public final class EdgeForeignKeyOverrideElementProcessor extends FieldOverrideElementProcessor {
  @NotNull
  private final EdgeForeignKeyOverride _result;

  // ElementProcessor.newInstance calls this constructor via reflection so don't change
  // the signature.
  protected EdgeForeignKeyOverrideElementProcessor(
          @NotNull  SimpleXmlNode nodeToProcess,
          @NotNull WritableMetadataService metadataService,
          @NotNull ElementProcessor parentElementProcessor,
          @NotNull DeclLocation declLocation,
          @NotNull  WritableMetadataErrorList metadataErrorList,
          boolean customerExtension ) {
    super(nodeToProcess, metadataService, parentElementProcessor, declLocation, metadataErrorList, customerExtension);
    _result = new EdgeForeignKeyOverride();
    // This runs only after _result is assigned, because processAttributes writes into it.
    processAttributes();
  }

  @Override
  protected void processAttributes() {
    super.processAttributes();

    _result.setExtractableAttributeValue(getAttribs().get("extractable"));
    _result.setOverlapTableAttributeValue(getAttribs().get("overlapTable"));
  }

  @NotNull
  @Override
  WritableMetadataObject getResult() {
    return _result;
  }
}
