/*
 * Schema for an element with one required code attribute restricted to the XML NMTOKEN type, so
 * the value must be a single token without whitespace. getClassDescription returns null.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public class SystemPermTypeNode extends XmlElementSchema {
    public static final XmlAttributeDeclaration<String> CODE = XmlNodeMetadataBuilder.attribute("code", String.class)
        .required()
        .asSubType("nmtoken")
        .build();

    public static String getClassDescription() {
        return null;
    }
}
