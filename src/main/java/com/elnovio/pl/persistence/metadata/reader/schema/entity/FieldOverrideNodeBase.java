/*
 * Declares the attributes shared by override elements for fields: a required nmtoken name, an
 * optional desc and a list of tag children. Compared with FieldNodeBase it has no deprecated flag
 * and no full-description child, and its name carries no description text.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public abstract class FieldOverrideNodeBase extends XmlElementSchema {
    public static final XmlAttributeDeclaration<String> NAME_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("name", String.class)
            .required()
            .asSubType("nmtoken").build();

    public static final XmlAttributeDeclaration<String> DESCRIPTION_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("desc", String.class)
            .withDescription("Description of the column's use.")
            .build();

    /**
     * Uses the same TagNode element type as FieldNodeBase.TAGS, under a different constant name
     * and built with childList.
     */
    public static final XmlChildListDeclaration<TagNode> TAGS_LIST = childList(TagNode.class);
}
