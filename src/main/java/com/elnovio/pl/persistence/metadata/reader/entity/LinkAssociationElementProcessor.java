/*
 * Reads a link association element inside an array. The association processing inherited from
 * AssociationElementProcessor runs on a LinkAssociationDataImpl created here. finishProcessing
 * hands that object to the parent array's data.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.ArrayDataImpl;
import com.elnovio.pl.persistence.metadata.impl.LinkAssociationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class LinkAssociationElementProcessor extends AssociationElementProcessor {

  protected LinkAssociationElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, ElementProcessor parent, DeclLocation declLocation, WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);

    // The inherited _result is set before processAttributes runs, and the downcast in
    // finishProcessing depends on this assignment.
    _result = new LinkAssociationDataImpl();
    processAttributes();
  }

  protected void addChild(@NotNull Object processedChildElement) {
    // no children to add at this time
  }

  protected void finishProcessing() {
    super.finishProcessing();
    // The parent's result must be an ArrayDataImpl; otherwise this cast throws ClassCastException.
    ArrayDataImpl arrayData = (ArrayDataImpl) getParentProcessor().getResult();
    arrayData.setLinkAssociation((LinkAssociationDataImpl) _result);
  }
}
