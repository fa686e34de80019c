/*
 * Copies the text content of a full-description element onto the metadata object of its parent.
 * The processor produces no object of its own and reads no attributes. All of its work happens in
 * finishProcessing, which passes the node's text to setFullDescription on the parent's result.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.WritableFullDescriptionable;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class FullDescriptionElementProcessor extends ElementProcessor{
  protected FullDescriptionElementProcessor(SimpleXmlNode nodeToProcess,
                                            WritableMetadataService owningService,
                                            ElementProcessor parent,
                                            DeclLocation declLocation,
                                            WritableMetadataErrorList errorList,
                                            boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList,
        customerExtension);
  }

  @Override
  WritableMetadataObject getResult() {
    // Returns null because the description is stored on the parent rather than as a separate
    // object, so callers get no result from this processor.
    return null;
  }

  @Override
  protected void addChild(@NotNull Object processedChildElement) {
  }

  /**
   * super.finishProcessing is not called here. The parent's result must implement
   * WritableFullDescriptionable, otherwise the cast throws ClassCastException.
   */
  @Override
  protected void finishProcessing() {
    ((WritableFullDescriptionable) getParentProcessor().getResult()).
        setFullDescription(getNodeToProcess().getText());
  }

  @Override
  protected void processAttributes() {
  }
}
