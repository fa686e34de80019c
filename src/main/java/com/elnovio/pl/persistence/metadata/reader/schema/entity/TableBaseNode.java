/*
 * Abstract base for table elements, declaring the entity attributes and child lists they share;
 * unlike the concrete classes here, it carries no element name of its own. Much of its content
 * matches SubtypeNode, but it has no supertype and adds extendable, exportable and
 * typelistTableName. Its final flag defaults to true instead of false, and only entity is
 * required.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public abstract class TableBaseNode extends EntityNodeBase {
    public static final XmlAttributeDeclaration<String> DESCRIPTION_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("desc", String.class)
            .withDescription("Description of the table")
            .build();

    /**
     * Required and tagged "nmtoken"; it is the only required attribute in this class.
     */
    public static final XmlAttributeDeclaration<String> ENTITY = XmlNodeMetadataBuilder.attribute("entity", String.class)
            .required()
            .asSubType("nmtoken")
            .withDescription("entity [required] Name of the Java class to which this table maps (this " +
                    "is the class name without the package).")
            .build();

    /**
     * Defaults to "true"; this attribute has no counterpart in SubtypeNode.
     */
    public static final XmlAttributeDeclaration<Boolean> EXTENDABLE = XmlNodeMetadataBuilder.attribute("extendable", Boolean.class)
            .withDefault("true")
            .withDescription("extendable [default = true] True if this table can be extended by " +
                    "customer extensions.")
            .build();

    /**
     * Defaults to "false", the opposite of the column-level EXPORTABLE in ScalarColumnNode; the
     * description's rule that foreign keys to a non-exportable entity also be non-exportable is
     * not checked here.
     */
    public static final XmlAttributeDeclaration<Boolean> EXPORTABLE = XmlNodeMetadataBuilder.attribute("exportable", Boolean.class)
            .withDefault("false")
            .withDescription("exportable [default = false] True if the entity can be transmitted as part of any SOAP " +
                    "argument or result. If false, an error occurs if the system attempts to transmit an instance of " +
                    "this entity in a SOAP call. If false, all foreign keys to this entity should also have a value of " +
                    "false for their \"exportable\" attributes.")
            .build();

    /**
     * Same "false" default as ABSTRACT in SubtypeNode, though the description text differs.
     */
    public static final XmlAttributeDeclaration<Boolean> ABSTRACT = XmlNodeMetadataBuilder.attribute("abstract", Boolean.class)
            .withDefault("false")
            .withDescription("Defines whether this type can be created.  " +
                    "True denotes a bean of this type cannot be created and the generated code will be abstract")
            .build();

    public static final XmlAttributeDeclaration<String> DISPLAY_NAME = XmlNodeMetadataBuilder.attribute("displayName", String.class)
            .withDescription("A more human-readable form of the entity's name.  This name can be accessed via " +
                    "the DisplayName on the typeinfo for the entity, i.e. as entity.TypeInfo.DisplayName.  " +
                    "In the case of subtypes this will also be used as the name on the subtype key.  If this " +
                    "isn't specified, the name will be used as the displayName instead.")
            .build();

    /**
     * Default text "-1", identical to SubtypeNode's PRIORITY.
     */
    public static final XmlAttributeDeclaration<Integer> PRIORITY = XmlNodeMetadataBuilder.attribute("priority", Integer.class)
            .withDefault("-1")
            .withDescription("For supertypes and subtypes, this will be the priority of the corresponding subtype key.")
            .build();

    /**
     * Defaults to "true", so when final is absent a table entity and a subtype get opposite
     * values.
     */
    public static final XmlAttributeDeclaration<Boolean> FINAL = XmlNodeMetadataBuilder.attribute("final", Boolean.class)
            .withDefault("true")
            .withDescription("Whether or not this entity should be considered final and thus not subclassable.  Defaults to true.")
            .build();

    /**
     * These child declarations repeat SubtypeNode's for the same element classes, so adding a
     * child type to one does not add it to the other.
     */
    public static final XmlChildListDeclaration<ScalarColumnNode> COLUMNS = childList(ScalarColumnNode.class);

    public static final XmlChildListDeclaration<ArrayNode> ARRAYS = childList(ArrayNode.class);

    public static final XmlChildListDeclaration<ForeignKeyNode> FOREIGNKEYS = childList(ForeignKeyNode.class);

    public static final XmlChildListDeclaration<OneToOneNode> ONETOONES = childList(OneToOneNode.class);

    public static final XmlChildListDeclaration<EdgeForeignKeyNode> EDGE_FOREIGN_KEYS = childList(EdgeForeignKeyNode.class);

    public static final XmlChildListDeclaration<TypekeyNode> TYPEKEYS = childList(TypekeyNode.class);

    public static final XmlChildListDeclaration<MonetaryAmountNode> MONETARYAMOUNTS = childList(MonetaryAmountNode.class);

    public static final XmlChildElementDeclaration<FullDescriptionNode> FULLDESCRIPTION = childElement(FullDescriptionNode.class);

    public static final XmlChildListDeclaration<ImplementsEntityNode> IMPLEMENTS_ENTITIES = childList(ImplementsEntityNode.class);

    /**
     * No default; its description ties it to FINAL and calls it illegal for final entities, yet
     * this declaration sets no dependency between the two, and FINAL's own default is "true".
     */
    public static final XmlAttributeDeclaration<String> TYPELIST_TABLE_NAME = XmlNodeMetadataBuilder.attribute("typelistTableName", String.class)
            .withDescription("For non-final entities, the name of the corresponding subtype typelist table." +
                    " If unspecified, then the name of the entity is used as the subtype typelist table name." +
                    " Illegal for final entities.")
            .build();
}
