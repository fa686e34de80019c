/*
 * Builds a OneToOneOverride from a one-to-one override element. FieldOverrideElementProcessor
 * reads its override attributes first, then triggersValidation is stored.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.OneToOneOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public final class OneToOneOverrideElementProcessor extends FieldOverrideElementProcessor
{
  @NotNull
  private final OneToOneOverride _result;

  protected OneToOneOverrideElementProcessor(@NotNull final SimpleXmlNode nodeToProcess,
                                             @NotNull final WritableMetadataService metadataService,
                                             @NotNull final ElementProcessor parentElementProcessor,
                                             @NotNull final DeclLocation declLocation,
                                             @NotNull final WritableMetadataErrorList metadataErrorList,
                                             final boolean customerExtension)
  {
    super(nodeToProcess, metadataService, parentElementProcessor, declLocation, metadataErrorList, customerExtension);
    // Created before processAttributes, which writes to it.
    _result = new OneToOneOverride();
    processAttributes();
  }

  @Override
  protected void processAttributes()
  {
    super.processAttributes();
    // Stored as raw attribute text, which is null when absent, rather than as a parsed boolean.
    _result.setTriggersValidationAttributeValue(getAttribs().get("triggersValidation"));
  }

  @Override
  @NotNull WritableMetadataObject getResult()
  {
    return _result;
  }
}
