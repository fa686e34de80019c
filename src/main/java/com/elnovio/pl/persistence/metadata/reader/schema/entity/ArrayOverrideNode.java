/*
 * Describes the array-override element, which inherits the field-override attributes and adds a
 * triggersValidation flag.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

/**
 * Schema for the attributes of the array-override element.
 */
@XmlElementName(elementName = "array-override")
public class ArrayOverrideNode extends FieldOverrideNodeBase {
  /**
   * No default is declared, so an override that leaves the attribute out gets no implied false
   * from here, unlike ArrayNode's version.
   */
  public static final XmlAttributeDeclaration<Boolean> TRIGGERS_VALIDATION_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("triggersValidation", Boolean.class).withDescription("Whether changes to the object pointed to by this array should trigger validation").build();
}
