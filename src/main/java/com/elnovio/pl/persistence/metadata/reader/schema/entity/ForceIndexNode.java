/*
 * Schema for the forceindex element that IndexNode declares as its FORCEINDEX child: three Boolean
 * attributes, one per database type. Each defaults to "false", so an empty forceindex element
 * turns none of them on.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName="forceindex")
public class ForceIndexNode extends XmlElementSchema {
    public static final XmlAttributeDeclaration<Boolean> ORACLE = XmlNodeMetadataBuilder.attribute("oracle", Boolean.class).withDefault("false").build();
    public static final XmlAttributeDeclaration<Boolean> POSTGRESQL = XmlNodeMetadataBuilder.attribute("postgresql", Boolean.class).withDefault("false").build();
    public static final XmlAttributeDeclaration<Boolean> SQLSERVER = XmlNodeMetadataBuilder.attribute("sqlserver", Boolean.class).withDefault("false").build();
}
