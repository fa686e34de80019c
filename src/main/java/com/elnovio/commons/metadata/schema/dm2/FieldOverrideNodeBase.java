/*
 * Declares an XML node base whose required nmtoken "name" attribute identifies the overridden
 * field and whose "tag" children are gathered into a list, both read through the parser's
 * declarations.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Abstract base class for nodes that override specific fields.
 */
public abstract class FieldOverrideNodeBase extends PLXMLNode {
    /**
     * Required nmtoken naming the field this node overrides.
     */
    public static final XMLAttributeDeclaration<String> NAME =
             XMLNodeMetadataBuilder
             .attribute("name", String.class).required()
             .asSubType("nmtoken")
             .build();

    /**
     * Each "tag" child element is parsed as a TagNode and collected here.
     */
    public static final gw.xml.parser2.XMLChildListDeclaration<TagNode> TAGS =
             XMLNodeMetadataBuilder.childList("tag", TagNode.class).build();

    /**
     * Callers see the tag children only through the ITagNode type.
     */
    public java.util.Collection<? extends ITagNode> getTags() {
        return getChildList(TAGS);
    }

    public FieldOverrideNodeBase() {
    }

    public String getName() {
        return getAttributeValue(NAME);
    }
}
