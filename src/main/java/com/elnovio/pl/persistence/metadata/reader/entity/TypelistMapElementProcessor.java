/*
 * Handles a typelist map element nested under an association. Its attributes are read by the
 * processAttributes inherited from FieldAssociationMapProcessor, and on finishing, the
 * TypelistMapDataImpl is attached to the parent processor's association result. Child elements are
 * ignored.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.AssociationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistMapDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"UnusedDeclaration"})
public class TypelistMapElementProcessor extends FieldAssociationMapProcessor {

  // Created by a field initializer, so it exists when the constructor calls processAttributes
  // after super returns.
  private final TypelistMapDataImpl _result = new TypelistMapDataImpl();

  protected TypelistMapElementProcessor(SimpleXmlNode nodeToProcess, WritableMetadataService owningService, ElementProcessor parent, DeclLocation declLocation, WritableMetadataErrorList errorList, boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
    processAttributes();
  }

  @Override
  WritableMetadataObject getResult() {
    return _result;
  }

  @Override
  protected void addChild(@NotNull Object processedChildElement) {
    // DO NOTHING
  }

  @Override
  protected void finishProcessing() {
    // The base class finishes first, and only then is the map handed to the parent. The parent's
    // result must be an AssociationDataImpl or the cast throws ClassCastException.
    super.finishProcessing();

    ((AssociationDataImpl) getParentProcessor().getResult()).setTypelistMap(_result);
  }
}
