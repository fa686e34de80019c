/*
 * Reads an array override element into an ArrayOverride, adding the triggersValidation text to the
 * attributes handled by FieldOverrideElementProcessor.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ArrayOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public final class ArrayOverrideElementProcessor extends FieldOverrideElementProcessor {

  /**
   * Initialized at declaration, so it already exists when the constructor calls processAttributes.
   */
  @NotNull
  private final ArrayOverride _result = new ArrayOverride();

  protected ArrayOverrideElementProcessor(@NotNull SimpleXmlNode nodeToProcess,
                                          @NotNull WritableMetadataService metadataService,
                                          @NotNull ElementProcessor parentElementProcessor,
                                          @NotNull DeclLocation declLocation,
                                          @NotNull WritableMetadataErrorList metadataErrorList,
                                          boolean customerExtension) {
    super(nodeToProcess, metadataService, parentElementProcessor, declLocation, metadataErrorList, customerExtension);
    processAttributes();
  }

  @Override
  protected void processAttributes() {
    super.processAttributes();
    // The raw attribute string is stored without parsing and is null when absent.
    _result.setTriggersValidationAttributeValue(getAttribs().get("triggersValidation"));
  }

  @NotNull
  @Override
  WritableMetadataObject getResult() {
    return _result;
  }
}
