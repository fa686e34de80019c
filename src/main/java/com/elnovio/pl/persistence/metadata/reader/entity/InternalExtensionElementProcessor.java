/*
 * Handles an internal-extension element by reusing the extension processing inherited from
 * ExtensionElementProcessor, with an InternalExtensionDataImpl as the result. Because getResult is
 * overridden, any inherited code that calls getResult() on this object receives the
 * internal-extension data.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.InternalExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

/**
 * Element processor to handle internalextension sections of entities.
 */
public class InternalExtensionElementProcessor extends ExtensionElementProcessor {
  /**
   * The field initializer runs only after the super constructor returns, so this field is still
   * unset while that constructor executes.
   */
  private InternalExtensionDataImpl _result = new InternalExtensionDataImpl();

  protected InternalExtensionElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService,
                                              ElementProcessor parent, DeclLocation declLocation,
                                              WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // processAttributes is called here, after _result has been assigned, so the attribute handling
    // can reach the internal-extension data.
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }
}
