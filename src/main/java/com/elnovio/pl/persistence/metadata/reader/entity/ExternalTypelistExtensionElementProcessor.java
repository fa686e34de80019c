/*
 * Supplies an ExternalTypelistExtensionDataImpl as the result for the processing inherited from
 * TypelistExtensionElementProcessor. It only creates that object and exposes it through getResult.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ExternalTypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

public class ExternalTypelistExtensionElementProcessor extends TypelistExtensionElementProcessor {

  ExternalTypelistExtensionDataImpl _result;

  protected ExternalTypelistExtensionElementProcessor(SimpleXmlNode nodeToProcess,
                                                      WritableMetadataService owningService,
                                                      ElementProcessor parent,
                                                      DeclLocation declLocation,
                                                      WritableMetadataErrorList errorList,
                                                      boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // Created before processAttributes so that the inherited attribute handling, which reaches the
    // result through getResult, has an object to fill.
    _result = new ExternalTypelistExtensionDataImpl();
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }
}
