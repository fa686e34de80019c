/*
 * Describes the "viewEntity" element, an entity defined over a required primary entity, with six
 * lists of field children and an optional full-description child on top of what EntityNodeBase
 * declares. Its attributes cover naming, subtype placement, instantiability, export, extension and
 * retired-bean display. The six child lists match those of ViewEntityExtensionNode one for one, so
 * a new field kind added here also has to be declared there for extensions to accept it. Every
 * member is a public static final declaration built once when the class initialises, with defaults
 * written as strings whatever the declared type.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;

import static com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder.attribute;

@XmlElementName(elementName = "viewEntity")
public class ViewEntityNode extends EntityNodeBase {

    public static final XmlAttributeDeclaration<String> DISPLAY_NAME
        = attribute("displayName", String.class)
            .withDescription("A more human-readable form of the entity's name.  This name can be accessed via the DisplayName on the typeinfo for the entity, i.e. as entity.TypeInfo.DisplayName.  In the case of subtypes this will also be used as the name on the subtype key.  If this isn't specified, the name will be used as the displayName instead.").build();
    /**
     * The only Integer attribute in this class; its default is given as the string "-1".
     */
    public static final XmlAttributeDeclaration<Integer> PRIORITY
        = attribute("priority", Integer.class).withDefault("-1")
        .withDescription("For supertypes and subtypes, this will be the priority of the corresponding subtype key.").build();
    /**
     * ENTITY and PRIMARY_ENTITY are the only required attributes in this class, and neither has
     * the nmtoken restriction that SUPERTYPE_ENTITY carries.
     */
    public static final XmlAttributeDeclaration<String> ENTITY
        = attribute("entity", String.class).required()
            .withDescription("The name of this entity").build();
    public static final XmlAttributeDeclaration<String> PRIMARY_ENTITY
        = attribute("primaryEntity", String.class).required()
            .withDescription("The primary entity type for this view entity.").build();
    /**
     * Same XML name, default and description as ViewEntityFieldNodeBase.EXPORTABLE but a separate
     * constant, so editing one leaves the other unchanged.
     */
    public static final XmlAttributeDeclaration<Boolean> EXPORTABLE
        = attribute("exportable", Boolean.class).withDefault("true")
            .withDescription("exportable [default = true] True if the column can be transmitted as part of any SOAP argument or result, in which case only a subset of the containing entity will be transmitted. This attribute is ignored if the containing table is not also marked exportable. If this field is applied to a foreign key field, then a reference to a Data object of the type defined by the referenced table will be created.").build();
    public static final XmlAttributeDeclaration<Boolean> EXTENDABLE
        = attribute("extendable", Boolean.class).withDefault("true")
            .withDescription("extendable True if this table can be extended by customer extensions; the default value is true.").build();
    public static final XmlAttributeDeclaration<String> DESCRIPTION_ATTRIBUTE
        = attribute("desc", String.class)
            .withDescription("Description of the view entity").build();
    /**
     * With ABSTRACT defaulting to "false" and FINAL to "true", a view entity that sets neither
     * gets abstract false and final true.
     */
    public static final XmlAttributeDeclaration<Boolean> ABSTRACT
        = attribute("abstract", Boolean.class).withDefault("false")
            .withDescription("Defines whether this entity can be instantiated.  True means an entity of this type cannot be instantiated, and its generated code will be abstract.").build();
    public static final XmlAttributeDeclaration<String> SUPERTYPE_ENTITY
        = attribute("supertypeEntity", String.class).asSubType("nmtoken")
            .withDescription("The entity name of the supertype for this entity. This type value is stored in its super-table's \"type\" column.  There is no actual table associated with a sub-type, all sub-types of a super-type are stored in the super-type table and resolved to the correct sub-type based on the value of the \"type\" column. The \"name\" attribute refers to an existing super-type table. A sub-type  definition has a number of unique properties: o To declare this sub-type as an extension to a base sub-type set the \"subtype\" value to be equal to the \"subtype\" value of its base sub-type; \"extends\" is never used with sub-types.  A derived sub-type is similar to a derived table, where the dervied sub-type inherits all the objects of its base sub-type. o Any columns defined in a sub-type definition must be nullable. o NOTE: This attribute should only be defined if this is a sub-type of an existing super-type table.").build();
    public static final XmlAttributeDeclaration<Boolean> FINAL
        = attribute("final", Boolean.class).withDefault("true")
            .withDescription("Whether or not this entity should be considered final and thus not subclassable. Defaults to true.").build();
    /**
     * Same six childList declarations, by name and child class, as in ViewEntityExtensionNode;
     * each one-argument call is inherited, since childList has no static import.
     */
    public static final XmlChildListDeclaration<ViewEntityColumnNode> VIEW_ENTITY_COLUMNS = childList(ViewEntityColumnNode.class);
    public static final XmlChildListDeclaration<ViewEntityNameNode> VIEW_ENTITY_NAMES = childList(ViewEntityNameNode.class);
    public static final XmlChildListDeclaration<ViewEntityTypekeyNode> VIEW_ENTITY_TYPEKEYS = childList(ViewEntityTypekeyNode.class);
    public static final XmlChildListDeclaration<ViewEntityLinkNode> VIEW_ENTITY_LINKS = childList(ViewEntityLinkNode.class);
    public static final XmlChildListDeclaration<ComputedColumnNode> COMPUTEDCOLUMNS = childList(ComputedColumnNode.class);
    public static final XmlChildListDeclaration<ComputedTypekeyNode> COMPUTEDTYPEKEYS = childList(ComputedTypekeyNode.class);
    /**
     * A single child element, not a list, and the only child declaration here with no counterpart
     * in ViewEntityExtensionNode.
     */
    public static final XmlChildElementDeclaration<FullDescriptionNode> FULLDESCRIPTION = childElement(FullDescriptionNode.class);
    /**
     * Unlike every other Boolean in this class it has no withDefault call, so this declaration
     * supplies no value when the attribute is absent.
     */
    public static final XmlAttributeDeclaration<Boolean> SHOW_RETIRED_BEANS
        = attribute("showRetiredBeans", Boolean.class)
            .withDescription("Whether or not to show retired beans in the view iff this view implicitly links to another table and those beans are retired").build();
    /**
     * Optional string with no default or subtype restriction; the builder chain itself records no
     * dependency on FINAL.
     */
    public static final XmlAttributeDeclaration<String> TYPELIST_TABLE_NAME
        = attribute("typelistTableName", String.class)
            .withDescription("For non-final entities, the name of the corresponding subtype typelist table. If unspecified, then the name of the entity is used as the subtype typelist table name. Illegal for final entities.").build();


}
