/*
 * Adds the field attribute to the attribute reading of association-map processors; concrete
 * subclasses must supply a result that is a FieldAssocMapDataImpl.
 */
package com.elnovio.pl.persistence.metadata.reader.entity;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.FieldAssocMapDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.simplexml.SimpleXmlNode;

public abstract class FieldAssociationMapProcessor extends AssociationMapProcessor {
  public static final String FIELD_ATTRIB = "field";

  protected FieldAssociationMapProcessor(SimpleXmlNode nodeToProcess,
                                         WritableMetadataService owningService,
                                         ElementProcessor parent,
                                         DeclLocation declLocation,
                                         WritableMetadataErrorList errorList,
                                         boolean customerExtension) {
    super(nodeToProcess, owningService, parent, declLocation, errorList, customerExtension);
  }

  @Override
  protected void processAttributes()
  {
    // Inherited attributes are read first, then the field name is stored. A missing field
    // attribute stores null, and a result of another type makes the cast below throw
    // ClassCastException.
    super.processAttributes();
    FieldAssocMapDataImpl fieldAssocMapData = (FieldAssocMapDataImpl) getResult();
    fieldAssocMapData.setField(getAttribs().get(FIELD_ATTRIB));
  }
}
