/*
 * Parses an internal typelist extension element. The constructor hands the node and its context to
 * the inherited typelist-extension processing, creates an empty InternalTypelistExtensionDataImpl
 * and then runs processAttributes. getResult exposes that object to other processors.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.InternalTypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

public class InternalTypelistExtensionElementProcessor extends TypelistExtensionElementProcessor {

  InternalTypelistExtensionDataImpl _result;

  /**
   * Creates a new instance of this class and processes the attributes of the element
   */
  protected InternalTypelistExtensionElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, ElementProcessor parent, DeclLocation declLocation, WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);

    // _result must be assigned before processAttributes is called, or getResult would return null
    // during attribute processing.
    _result = new InternalTypelistExtensionDataImpl();
    processAttributes();
  }

  WritableMetadataObject getResult() {
    return _result;
  }
}
