/*
 * Reads a subtype map element into a SubtypeMapDataImpl and, when processing finishes, attaches it
 * to the parent processor's association result. Attribute handling is inherited from
 * AssociationMapProcessor and runs from the constructor after the result exists. Child elements
 * are ignored.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.AssociationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SubtypeMapDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

public class SubtypeMapElementProcessor extends AssociationMapProcessor {
  private final SubtypeMapDataImpl _result;

  protected SubtypeMapElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService,
                                       ElementProcessor parent, DeclLocation declLocation,
                                       WritableMetadataErrorList errorList,
                                       boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList,
        customerExtension);

    // Created before processAttributes runs, so getResult returns this object once construction
    // completes.
    _result = new SubtypeMapDataImpl();
    processAttributes();
  }

  WritableMetadataObject getResult() {
    return _result;
  }

  protected void addChild(@NotNull Object processedChildElement) {
  }

  @Override
  protected void finishProcessing() {
    // The parent's result is cast to AssociationDataImpl, so this element works only beneath a
    // processor that produces association data; otherwise a ClassCastException is thrown.
    super.finishProcessing();

    ((AssociationDataImpl) getParentProcessor().getResult()).setSubtypeMap(_result);
  }
}
