/*
 * Abstract base holding the attributes shared by SearchColumnNode and SearchTypekeyNode, each of
 * which adds one required attribute naming what to copy from the source entity. Here only
 * sourceForeignKey is required, and sourceSubtype and columnName have no defaults.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public abstract class SearchFieldNodeBase extends FieldNodeBase {
    public static final XmlAttributeDeclaration<String> SOURCE_FOREIGN_KEY = XmlNodeMetadataBuilder.attribute("sourceForeignKey", String.class)
            .required()
            .withDescription("Name of a foreignkey field on this entity, which refers to the source entity for this search denorm column")
            .build();

    public static final XmlAttributeDeclaration<String> SOURCE_SUBTYPE = XmlNodeMetadataBuilder.attribute("sourceSubtype", String.class)
            .withDescription("Optional name of the particular subtype on which the source column is defined. If not specified, then the source column is assumed to exist on the entity referred to by sourceObject")
            .build();

    /**
     * Same declaration, text and "nmtoken" subtype as COLUMN_NAME in ScalarColumnNode; keep the
     * two in step if either changes.
     */
    public static final XmlAttributeDeclaration<String> COLUMN_NAME = XmlNodeMetadataBuilder.attribute("columnName", String.class)
            .asSubType("nmtoken")
            .withDescription("Name to use for the database column corresponding to this " +
                    "property. If unspecified, the property's name will be " +
                    "used.")
            .build();
}
