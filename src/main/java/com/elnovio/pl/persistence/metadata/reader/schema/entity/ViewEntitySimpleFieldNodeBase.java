/*
 * Abstract base adding a required path attribute to the view field schema; the column, name,
 * typekey and link nodes extend it unchanged.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;

import static com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder.attribute;

public abstract class ViewEntitySimpleFieldNodeBase extends ViewEntityFieldNodeBase {
    /**
     * Required, with no asSubType restriction on the path string.
     */
    public static final XmlAttributeDeclaration<String> PATH
        = attribute("path", String.class).required()
            .withDescription("Bean path for the column.  The path cannot traverse arrays.").build();
}
