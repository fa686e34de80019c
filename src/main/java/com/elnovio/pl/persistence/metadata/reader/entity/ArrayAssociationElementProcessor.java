/*
 * Reads an array association element into an ArrayAssociationDataImpl and, when processing
 * finishes, stores it on the enclosing array element's ArrayDataImpl. Attribute handling is
 * inherited from AssociationElementProcessor, and child elements are ignored.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ArrayAssociationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ArrayDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class ArrayAssociationElementProcessor extends AssociationElementProcessor
{
  protected ArrayAssociationElementProcessor(SimpleXmlNode nodeToProcess,
                                             WritableMetadataService owningService,
                                             ElementProcessor parent,
                                             DeclLocation declLocation,
                                             WritableMetadataErrorList errorList,
                                             boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    // The result must exist before processAttributes, because the inherited processAttributes
    // writes straight into _result.
    _result = new ArrayAssociationDataImpl();
    processAttributes();
  }

  @Override
  protected void addChild(@NotNull Object processedChildElement) {

  }

  @Override
  protected void finishProcessing() {
    super.finishProcessing();
    // the parent context is an array definition; add the array association result to it.
    final ArrayDataImpl arrayData = (ArrayDataImpl) getParentProcessor().getResult();
    arrayData.setArrayAssociation((ArrayAssociationDataImpl) _result);
  }
}
