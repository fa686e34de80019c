/*
 * Declares the "tableAugmenter" element listed under SubtypeNode's TABLE_AUGMENTERS; it extends
 * XmlElementSchema directly and has one required className attribute with no description.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "tableAugmenter")
public class TableAugmenterNode extends XmlElementSchema {
    public static final XmlAttributeDeclaration<String> CLASS_NAME = XmlNodeMetadataBuilder.attribute("className", String.class)
            .required()
            .build();
}
