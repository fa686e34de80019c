/*
 * Declares two optional string attributes, propertyPrefix and customAccessor, which map elements
 * such as constant-map inherit. Neither attribute is marked required or given a default.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public abstract class ArrayAssociationMapNodeBase
    extends XmlElementSchema {

  public static final XmlAttributeDeclaration<String> PROPERTY_PREFIX = XmlNodeMetadataBuilder.attribute("propertyPrefix", String.class).build();
  public static final XmlAttributeDeclaration<String> CUSTOM_ACCESSOR = XmlNodeMetadataBuilder.attribute("customAccessor", String.class).build();
}
