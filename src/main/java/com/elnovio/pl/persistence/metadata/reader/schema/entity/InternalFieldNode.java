/*
 * Schema for the internalfield element, which names one field through a required nmtoken name
 * attribute; InternalOnlyFieldsNode collects these as its children.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName="internalfield")
public class InternalFieldNode extends XmlElementSchema {
    public static final XmlAttributeDeclaration<String> NAME_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("name", String.class)
            .required()
            .asSubType("nmtoken")
            .build();
}
