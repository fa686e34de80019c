/*
 * Declares the onetoone-override element on FieldOverrideNodeBase with a triggersValidation
 * attribute. Unlike the one on onetoone, it has no default, so an omitted value stays unset rather
 * than becoming false.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName( elementName = "onetoone-override" )
public class OneToOneOverrideNode extends FieldOverrideNodeBase {
  public static final XmlAttributeDeclaration<Boolean> TRIGGERS_VALIDATION_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("triggersValidation", Boolean.class).withDescription("Whether changes to the object pointed to by this one-to-one should trigger validation").build();
}
