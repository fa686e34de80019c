/*
 * Declares the schema of one producer status element: a single required code attribute of the
 * nmtoken subtype, used as the child type of the handler nodes.
 */
package com.elnovio.pl.permissions.codegen.schema.pc;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public class ProducerStatusNode extends XmlElementSchema {
    /**
     * A ProducerStatus typecode the handler accepts.
     */
    public static final XmlAttributeDeclaration<String> CODE = XmlNodeMetadataBuilder.attribute("code", String.class)
        .required()
        .asSubType("nmtoken")
        .build();

    /**
     * Returns null, where the handler nodes return a fixed text.
     */
    public static String getClassDescription() {
        return null;
    }
}
