/*
 * Concrete extension processor whose result is an ExternalExtensionDataImpl. Attribute reading and
 * child handling come from ExtensionElementProcessor, which casts this result to
 * ExtensionDataImpl.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ExternalExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

public class ExternalExtensionElementProcessor extends ExtensionElementProcessor {

  private ExternalExtensionDataImpl _result;

  protected ExternalExtensionElementProcessor(SimpleXmlNode nodeToProcess,
                                              WritableMetadataService owningService,
                                              ElementProcessor parent,
                                              DeclLocation declLocation,
                                              WritableMetadataErrorList errorList,
                                              boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // The result must exist before processAttributes, since the inherited version writes the
    // entityName value into it through getResult.
    _result = new ExternalExtensionDataImpl();
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }
}
