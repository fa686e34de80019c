/*
 * Schema for an element with one required string attribute, code, and no declared children.
 * getClassDescription returns null, so no description text is supplied for it.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public class HandlerNode extends XmlElementSchema {
    public static final XmlAttributeDeclaration<String> CODE = XmlNodeMetadataBuilder.attribute("code", String.class)
        .required()
        .build();

    public static String getClassDescription() {
        return null;
    }
}
