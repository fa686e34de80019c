package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

/**
 * This is the deleteentity processor. There is no corresponding class for it in the metadata,
 * so it is ignored here.
 */
public class DeleteEntityElementProcessor extends IgnoredElementProcessor
{
  /**
   * This adds no behavior to IgnoredElementProcessor, so a deleteentity element is handled exactly
   * as any ignored element.
   */
  DeleteEntityElementProcessor(final @NotNull SimpleXmlNode nodeToProcess,
                         final @NotNull WritableMetadataService owningService,
                         final @NotNull ElementProcessor parent,
                         final @NotNull DeclLocation declLocation,
                         final @NotNull WritableMetadataErrorList errorList,
                         final boolean customerExtension)
  {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
  }
}
