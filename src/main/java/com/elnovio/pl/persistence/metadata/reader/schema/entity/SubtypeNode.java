/*
 * Declares the "subtype" element, an entity that names its parent through the required supertype
 * attribute, together with the child lists an entity body may hold. Most members are child
 * declarations made with the inherited childList and childElement helpers, one per child element
 * class, while the attributes are built with XmlNodeMetadataBuilder. The content overlaps
 * TableBaseNode's, but the two differ. Here final defaults to false instead of true, and there are
 * no extendable, exportable or typelistTableName attributes. This element also carries validation,
 * index, constraint, consistency-check, event, search and augmenter children that TableBaseNode
 * itself does not declare.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "subtype")
public class SubtypeNode extends EntityNodeBase {

    public static final XmlAttributeDeclaration<String> DESCRIPTION_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("desc", String.class)
            .withDescription("Description of this entity")
            .build();

    /**
     * Required and tagged "nmtoken", as is SUPERTYPE; these two are the only required attributes
     * this class declares.
     */
    public static final XmlAttributeDeclaration<String> ENTITY = XmlNodeMetadataBuilder.attribute("entity", String.class)
            .required()
            .asSubType("nmtoken")
            .withDescription("Name of this entity.  Required.")
            .build();

    public static final XmlAttributeDeclaration<Boolean> ABSTRACT = XmlNodeMetadataBuilder.attribute("abstract", Boolean.class)
            .withDefault("false")
            .withDescription("Whether or not this entity is abstract.  Defaults to false.")
            .build();

    /**
     * The supertype is given only by name; nothing in this declaration checks that an entity by
     * that name exists.
     */
    public static final XmlAttributeDeclaration<String> SUPERTYPE = XmlNodeMetadataBuilder.attribute("supertype", String.class)
            .required()
            .asSubType("nmtoken")
            .withDescription("Name of the entity that this is a subtype of.  Required.")
            .build();

    public static final XmlAttributeDeclaration<String> DISPLAY_NAME = XmlNodeMetadataBuilder.attribute("displayName", String.class)
            .withDescription("A more human-readable form of the entity's name.  This name can be accessed via " +
                    "the DisplayName on the typeinfo for the entity, i.e. as entity.TypeInfo.DisplayName.  " +
                    "In the case of subtypes this will also be used as the name on the subtype key.  If this " +
                    "isn't specified, the name will be used as the displayName instead.")
            .build();

    /**
     * The default "-1" is written as text for an Integer attribute; TableBaseNode uses the same
     * default.
     */
    public static final XmlAttributeDeclaration<Integer> PRIORITY = XmlNodeMetadataBuilder.attribute("priority", Integer.class)
            .withDefault("-1")
            .withDescription("For supertypes and subtypes, this will be the priority of the corresponding subtype key.")
            .build();

    /**
     * Defaults to "false", whereas TableBaseNode's FINAL defaults to "true", so when the attribute
     * is absent the two element kinds get opposite values.
     */
    public static final XmlAttributeDeclaration<Boolean> FINAL = XmlNodeMetadataBuilder.attribute("final", Boolean.class)
            .withDefault("false")
            .withDescription("Whether or not this entity should be considered final and thus not subclassable.  Defaults to false.")
            .build();

    /**
     * COLUMNS, ARRAYS, FOREIGNKEYS, ONETOONES, EDGE_FOREIGN_KEYS, TYPEKEYS, MONETARYAMOUNTS,
     * FULLDESCRIPTION and IMPLEMENTS_ENTITIES are declared the same way in TableBaseNode; a change
     * to one set is not carried to the other.
     */
    public static final XmlChildListDeclaration<ScalarColumnNode> COLUMNS = childList(ScalarColumnNode.class);

    public static final XmlChildListDeclaration<ArrayNode> ARRAYS = childList(ArrayNode.class);

    public static final XmlChildListDeclaration<ForeignKeyNode> FOREIGNKEYS = childList(ForeignKeyNode.class);

    public static final XmlChildListDeclaration<OneToOneNode> ONETOONES = childList(OneToOneNode.class);

    public static final XmlChildListDeclaration<EdgeForeignKeyNode> EDGE_FOREIGN_KEYS = childList(EdgeForeignKeyNode.class);

    public static final XmlChildListDeclaration<TypekeyNode> TYPEKEYS = childList(TypekeyNode.class);

    /**
     * From here through DBCHECKBUILDERS the lists have no counterpart in TableBaseNode.
     */
    public static final XmlChildListDeclaration<DateTimeOrderingNode> DATETIMEORDERINGS = childList(DateTimeOrderingNode.class);

    public static final XmlChildListDeclaration<ValidateTypekeyInSetNode> VALIDATETYPEKEYINSETS = childList(ValidateTypekeyInSetNode.class);

    public static final XmlChildListDeclaration<ValidateTypekeyNotInSetNode> VALIDATETYPEKEYNOTINSETS = childList(ValidateTypekeyNotInSetNode.class);

    public static final XmlChildListDeclaration<IndexNode> INDEXS = childList(IndexNode.class);

    public static final XmlChildListDeclaration<CheckConstraintNode> CHECKCONSTRAINTS = childList(CheckConstraintNode.class);

    public static final XmlChildListDeclaration<CustomConsistencyCheckNode> CUSTOMCONSISTENCYCHECKS = childList(CustomConsistencyCheckNode.class);

    public static final XmlChildListDeclaration<JoinTableConsistencyCheckNode> JOINTABLECONSISTENCYCHECKS = childList(JoinTableConsistencyCheckNode.class);

    /**
     * Each entry is a TableAugmenterNode, whose only attribute is the required className.
     */
    public static final XmlChildListDeclaration<TableAugmenterNode> TABLE_AUGMENTERS = childList(TableAugmenterNode.class);

    public static final XmlChildListDeclaration<DBCheckBuilderNode> DBCHECKBUILDERS = childList(DBCheckBuilderNode.class);

    public static final XmlChildElementDeclaration<FullDescriptionNode> FULLDESCRIPTION = childElement(FullDescriptionNode.class);

    /**
     * A single child element, like FULLDESCRIPTION, rather than a list.
     */
    public static final XmlChildElementDeclaration<EventsNode> EVENTS = childElement(EventsNode.class);

    /**
     * Neither required nor defaulted, and without a description, so an absent readOnly gets no
     * value from this declaration.
     */
    public static final XmlAttributeDeclaration<Boolean> READ_ONLY = XmlNodeMetadataBuilder.attribute("readOnly", Boolean.class)
            .build();

    public static final XmlChildListDeclaration<ImplementsEntityNode> IMPLEMENTS_ENTITIES = childList(ImplementsEntityNode.class);

    /**
     * SEARCH_COLUMNS and SEARCH_TYPEKEYS take the two concrete SearchFieldNodeBase subclasses,
     * each of which requires sourceForeignKey plus its own source attribute.
     */
    public static final XmlChildListDeclaration<SearchColumnNode> SEARCH_COLUMNS = childList(SearchColumnNode.class);

    public static final XmlChildListDeclaration<SearchTypekeyNode> SEARCH_TYPEKEYS = childList(SearchTypekeyNode.class);

    public static final XmlChildListDeclaration<MonetaryAmountNode> MONETARYAMOUNTS = childList(MonetaryAmountNode.class);

    /**
     * Unlike the column-level SETTER_SCRIPTABILITY in ScalarColumnNode, this has no "all" default;
     * it is typed by ScriptabilityType, whose constants are all, hidden and doesNotExist.
     */
    public static final XmlAttributeDeclaration<ScriptabilityType> SETTER_SCRIPTABILITY = XmlNodeMetadataBuilder.attribute("setterScriptability", ScriptabilityType.class)
            .withDescription("setterScriptabilty If set to HIDDEN then the constructor for this entity will be hidden.")
            .build();
}
