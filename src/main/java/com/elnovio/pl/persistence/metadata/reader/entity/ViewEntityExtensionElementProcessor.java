/*
 * Builds the metadata object for a view-entity extension element: the constructor passes the node
 * and its context to ExtensionElementProcessor, then processes attributes, and getResult hands
 * back the ViewExtensionDataImpl holding the outcome.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ViewExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

public class ViewEntityExtensionElementProcessor extends ExtensionElementProcessor
{

  private ViewExtensionDataImpl _result = new ViewExtensionDataImpl();

  protected ViewEntityExtensionElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService,
                                                ElementProcessor parent, DeclLocation declLocation,
                                                WritableMetadataErrorList errorList,
                                                boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // This runs after super(...) returns, by which point the _result initializer has already run,
    // so any getResult() call made during attribute processing sees the object rather than null.
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

}
