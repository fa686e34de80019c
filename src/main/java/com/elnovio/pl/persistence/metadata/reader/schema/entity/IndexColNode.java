/*
 * Schema for the indexcol element, one per key column of an index: a required name, a required
 * 1-based key position and a sort direction. IndexNode collects these as its INDEXCOLS list, and
 * the positions fix the column order within the key.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName="indexcol")
public class IndexColNode extends XmlElementSchema {

    public static final XmlAttributeDeclaration<String> NAME = XmlNodeMetadataBuilder.attribute("name", String.class)
            .required()
            .asSubType("nmtoken")
            .withDescription("name - required, name of index")
            .build();

    /**
     * Typed Integer and counted from 1: in a two-column index the first column has keyposition 1
     * and the second has 2.
     */
    public static final XmlAttributeDeclaration<Integer> KEYPOSITION = XmlNodeMetadataBuilder.attribute("keyposition", Integer.class)
            .required()
            .withDescription("keyposition - required, 1-based position of column within the key")
            .build();

    /**
     * Defaults to "true"; IndexNode's supportsValueSwapping only applies when every column of a
     * unique index keeps this ascending.
     */
    public static final XmlAttributeDeclaration<Boolean> SORTASCENDING = XmlNodeMetadataBuilder.attribute("sortascending", Boolean.class)
            .withDefault("true")
            .withDescription("sortascending - optional, whether sort direction is ascending. Default is true")
            .build();

}
