/*
 * Schema for the implementsInterface element, holding a required iface attribute and an optional
 * impl attribute, both plain strings with no subtype.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName="implementsInterface")
public class ImplementsInterfaceNode extends XmlElementSchema {
   /**
    * Marked required but not restricted to nmtoken, unlike the name attributes elsewhere in these
    * files.
    */
   public static final XmlAttributeDeclaration<String> IFACE = XmlNodeMetadataBuilder.attribute("iface", String.class)
           .required()
           .build();
   /**
    * Optional and without a default, so an implementsInterface element may give iface alone.
    */
   public static final XmlAttributeDeclaration<String> IMPL = XmlNodeMetadataBuilder.attribute("impl", String.class)
           .build();
}
