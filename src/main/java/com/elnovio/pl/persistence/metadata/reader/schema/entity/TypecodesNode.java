/*
 * Describes the "typecodes" wrapper, whose only declared content is a list of typecode children,
 * used by both typekey set validation nodes.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;

@XmlElementName(elementName = "typecodes")
public class TypecodesNode extends XmlElementSchema {
    /**
     * childList is inherited from XmlElementSchema, since it is called without a static import.
     */
    public static final XmlChildListDeclaration<TypecodeNode> TYPECODES
        = childList(TypecodeNode.class, 1);
}
