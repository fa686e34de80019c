/*
 * Schema for the index element: attributes for the index name, uniqueness, covering expectation,
 * loader verification, usage tracking and value swapping, plus an optional forceindex child and a
 * list of indexcol children. The indexcol entries supply the key columns, each with its
 * keyposition and sort direction. Several declarations depend on each other, chiefly
 * supportsValueSwapping, which only applies to a unique index whose columns all sort ascending.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName="index")
public class IndexNode extends XmlElementSchema {

    public static final XmlAttributeDeclaration<String> NAME = XmlNodeMetadataBuilder.attribute("name", String.class)
            .required()
            .asSubType("nmtoken")
            .build();

    /**
     * Defaults to "false"; SUPPORTS_VALUE_SWAPPING_ATTRIBUTE only applies when this is true.
     */
    public static final XmlAttributeDeclaration<Boolean> UNIQUE = XmlNodeMetadataBuilder.attribute("unique", Boolean.class)
            .withDefault("false")
            .build();

    /**
     * Optional with neither a default nor a description, unlike desc on field elements.
     */
    public static final XmlAttributeDeclaration<String> DESCRIPTION_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("desc", String.class)
            .build();

    /**
     * Defaults to "false", so an index is not expected to be covering unless marked.
     */
    public static final XmlAttributeDeclaration<Boolean> EXPECTED_TO_BE_COVERING = XmlNodeMetadataBuilder.attribute("expectedtobecovering", Boolean.class)
            .withDefault("false")
            .build();

    /**
     * Defaults to "true", as does TRACK_USAGE below, so both behaviours stay on unless an index
     * opts out.
     */
    public static final XmlAttributeDeclaration<Boolean> VERIFY_IN_LOADER = XmlNodeMetadataBuilder.attribute("verifyInLoader", Boolean.class)
            .withDefault("true")
            .build();

    public static final XmlAttributeDeclaration<Boolean> TRACK_USAGE = XmlNodeMetadataBuilder.attribute("trackUsage", Boolean.class)
            .withDefault("true")
            .build();

    /**
     * In the queue example, updating rows one at a time passes through a state where two rows
     * share a value, e.g. after 4 becomes 2 and before 2 becomes 3, which an ordinary unique index
     * would reject.
     */
    public static final XmlAttributeDeclaration<Boolean> SUPPORTS_VALUE_SWAPPING_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("supportsValueSwapping", Boolean.class)
            .withDescription("This attribute is applicable only for a unique index where the sort order for all columns is ascending."
                    + " It indicates that at runtime, values in this index may be swapped across rows. For example, during re-ordering of a queue, we might"
                    + " update the \"order_number\" column for more than one row. More concretely, if there are 4 items in a queue (1, 2, 3, 4) and the"
                    + " item at position 4 is moved to position 2, then 4 becomes 2, 2 becomes 3 and 3 becomes 4."
                    + " The default value of this attribute is \"false\" which means that the index is not used for value swapping and there is no effect"
                    + " on the schema. A value of \"true\" can affect how the index is created and how the unique constraint is enforced,"
                    + " depending on the database type.")
            .withDefault("false")
            .build();

    /**
     * A single child element rather than a list; its three database flags all default to false.
     */
    public static final XmlChildElementDeclaration<ForceIndexNode> FORCEINDEX = childElement(ForceIndexNode.class);

    /**
     * indexcol children, each giving a column name, its keyposition and its sort direction.
     */
    public static final XmlChildListDeclaration<IndexColNode> INDEXCOLS = childList(IndexColNode.class, 1);
}
