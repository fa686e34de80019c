/*
 * Creates the container that internal field entries are collected into and, on completion,
 * installs it on the parent's ExtensionDataImpl. No attributes are read. Nested internal-field
 * processors add their entries to this container themselves through getResult(), which is why
 * addChild is empty.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.InternalOnlyFieldsDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class InternalOnlyFieldsElementProcessor extends ElementProcessor {
  private final InternalOnlyFieldsDataImpl _result = new InternalOnlyFieldsDataImpl();

  protected InternalOnlyFieldsElementProcessor(SimpleXmlNode nodeToProcess,
                                          WritableMetadataService owningService, ElementProcessor parent, DeclLocation declLocation,
                             WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList,
        customerExtension);
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  @Override
  protected void addChild(@NotNull Object processedChildElement) {
  }

  @Override
  protected void processAttributes() {
  }

  @Override
  protected void finishProcessing() {
    // The base completion runs before the container is set on the parent. If the parent's result
    // is not an ExtensionDataImpl, the cast throws ClassCastException.
    super.finishProcessing();
    ((ExtensionDataImpl) getParentProcessor().getResult()).
        setInternalOnlyFields(_result);
  }
}
