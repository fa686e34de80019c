/*
 * Base for processors that build a FieldOverride. It copies the name attribute into the overridden
 * field name and desc into the description, and it discards nested children. Subclasses create the
 * result, which must be a FieldOverride for the cast in processAttributes to succeed.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.FieldOverride;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public abstract class FieldOverrideElementProcessor extends ElementProcessor {

  FieldOverrideElementProcessor(@NotNull SimpleXmlNode nodeToProcess,
                                       @NotNull WritableMetadataService metadataService,
                                       @NotNull ElementProcessor parentElementProcessor,
                                       @NotNull DeclLocation declLocation,
                                       @NotNull WritableMetadataErrorList metadataErrorList,
                                       boolean customerExtension) {
    super(nodeToProcess, metadataService, parentElementProcessor, declLocation, metadataErrorList, customerExtension);
  }

  @Override
  protected void processAttributes() {
    FieldOverride fieldOverride = (FieldOverride) getResult();
    // A missing name or desc attribute stores null.
    fieldOverride.setOverriddenFieldName(getAttribs().get("name"));
    fieldOverride.setDescription(getAttribs().get("desc"));
  }

  @Override
  protected void addChild(@NotNull Object processedChildElement) {
    // no-op
  }
}
