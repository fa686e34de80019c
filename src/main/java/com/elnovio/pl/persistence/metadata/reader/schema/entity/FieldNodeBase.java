/*
 * Declares, as static schema constants, the attributes and child elements shared by field-like
 * entity elements: a required name, an optional description, a deprecated flag, an optional long
 * description child and a list of tags. The class is abstract and keeps no state of its own.
 * Concrete element classes extend it and reach these declarations as inherited static members.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public abstract class FieldNodeBase extends XmlElementSchema {
    /**
     * The name property maps to accessor and mutator methods of a field on the entity
     * (e.g. "name" maps to "setName" and "getName", not the private "_name" member field).
     */
    public static final XmlAttributeDeclaration<String> NAME_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("name", String.class)
            .required()
            .asSubType("nmtoken")
            .withDescription("Name of the column on the table AND and the field on the entity."
                    + "  The name maps to accesor and mutator methods of a field on the entity, not the actual private member field"
                    + " (e.g. \"name\" maps to \"setName\" and \"getName\", not the private \"_name\" member field)." +
                    " Please follow use the following naming conventions: o Column names should contain letters only, no underscores")
            .build();

    /**
     * Declared with neither required() nor withDefault, so a field element may omit desc entirely.
     */
    public static final XmlAttributeDeclaration<String> DESCRIPTION_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("desc", String.class)
            .withDescription("Description of the column's use")
            .build();

    /**
     * The default is passed as the string "false" even though the attribute is typed Boolean;
     * every Boolean default in these files is given in the same string form.
     */
    public static final XmlAttributeDeclaration<Boolean> DEPRECATED = XmlNodeMetadataBuilder.attribute("deprecated", Boolean.class)
            .withDefault("false")
            .withDescription("Is the column deprecated? If so the description should explain why")
            .build();

    /**
     * Built directly with the constructor, passing false and two nulls, where the other classes
     * here use the childElement helper; FullDescriptionNode holds only a text value.
     */
    public static final XmlChildElementDeclaration<FullDescriptionNode> FULLDESCRIPTION = new XmlChildElementDeclaration<>(FullDescriptionNode.class, false, null, null);

    /**
     * Also built with the constructor, with the integers 0 and -1 passed as given;
     * FieldOverrideNodeBase declares a list of the same TagNode type through childList instead.
     */
    public static final XmlChildListDeclaration<TagNode> TAGS = new XmlChildListDeclaration<>(TagNode.class, 0, -1, null, null);
}
