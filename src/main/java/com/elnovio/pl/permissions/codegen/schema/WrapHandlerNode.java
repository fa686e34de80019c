/*
 * Standard handler element that adds a required wrapPermKey attribute of NMTOKEN type. The Java
 * constant is named WRAP, but the XML attribute name is wrapPermKey, so documents must use the
 * latter spelling.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public class WrapHandlerNode extends AbstractStandardHandlerNode {
    public static final XmlAttributeDeclaration<String> WRAP = XmlNodeMetadataBuilder.attribute("wrapPermKey", String.class)
        .asSubType("nmtoken")
        .required()
        .withDescription("The permission key to wrap and for this permission key and additional permision check")
        .build();

    public static String getClassDescription() {
        return "This will create a wrap handler that first checked the wrapPermKey but also requires one of the given permissions to be true as well.";
    }
}
