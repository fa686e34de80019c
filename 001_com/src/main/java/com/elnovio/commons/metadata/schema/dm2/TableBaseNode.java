/*
 * Describes the XML element shared by persistent and non-persistent entity definitions: it
 * declares the element's attributes and child lists, reads them back as typed values, and adds
 * generated metadata during loading. Attribute getters read raw strings through getAttributeValue
 * and convert them with Boolean.valueOf or Integer.valueOf. getGeneratorForStage pairs the
 * inherited generator for a stage with one of two inner generators, and these act only when the
 * table is a subtype root. At the TYPELIST stage one emits an in-memory typelist source; at the
 * FIELD stage the other emits a typekey column tied to this node. Both inner classes read their
 * state from the enclosing node instance.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.CompoundMetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.EntityLoader;
import com.elnovio.commons.metadata.internal.loader2.GeneratesMetadata;
import com.elnovio.commons.metadata.internal.loader2.InMemoryXMLSource;
import com.elnovio.commons.metadata.internal.loader2.MetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.Stage;
import com.elnovio.commons.metadata.internal.loader2.XMLSource;
import com.elnovio.commons.metadata.internal.loader2.XMLSourceType;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collections;
import java.util.List;

public abstract class TableBaseNode extends EntityNodeBase implements GeneratesMetadata {

    /**
     * Attribute declarations follow. Each fixes the XML attribute name, its Java type, an optional
     * textual default and whether it is required. Defaults are strings, so "false" here is parsed
     * later by the getters rather than held as a Boolean.
     */
    public static final XMLAttributeDeclaration<Boolean> BASE = XMLNodeMetadataBuilder.attribute("base", Boolean.class)
            .withDefault("false")
            .withDescription("base [default = false] A base table is an abstract table which must be implemented by a separate entity definition.")
            .build();

    public static final XMLAttributeDeclaration<String> DESC = XMLNodeMetadataBuilder.attribute("desc", String.class)
            .withDescription("Description of the table.")
            .build();

    /**
     * This is the only required attribute in the class. asSubType("nmtoken") limits the value to
     * an XML name token, so it cannot contain whitespace. Both getEntity and getEntityName return
     * it.
     */
    public static final XMLAttributeDeclaration<String> ENTITY = XMLNodeMetadataBuilder.attribute("entity", String.class)
            .required()
            .asSubType("nmtoken")
            .withDescription("entity [required] Name of the Java class to which this table maps (this is the class name without the package).")
            .build();

    public static final XMLAttributeDeclaration<Boolean> EXTENDABLE = XMLNodeMetadataBuilder.attribute("extendable", Boolean.class)
            .withDefault("true")
            .withDescription("extendable [default = false] True if this table can be extended by customer extensions.")
            .build();

    public static final XMLAttributeDeclaration<Boolean> EXPORTABLE = XMLNodeMetadataBuilder.attribute("exportable", Boolean.class)
            .withDefault("false")
            .withDescription("exportable [default = false] True if the entity can be transmitted as part of any SOAP argument or result. If false, an error occurs if the system attempts to transmit an instance of this entity in a SOAP call. If false, all foreign keys to this entity should also have a value of false for their \"exportable\" attributes.")
            .build();

    public static final XMLAttributeDeclaration<Boolean> ABSTRACT = XMLNodeMetadataBuilder.attribute("abstract", Boolean.class)
            .withDefault("false")
            .withDescription("Defines whether this type can be created.  True denotes a bean of this type cannot be " +
                    "created and the generated code will be abstract")
            .build();

    public static final XMLAttributeDeclaration<String> SUPERTYPE_ENTITY = XMLNodeMetadataBuilder.attribute("supertypeEntity", String.class)
            .asSubType("nmtoken")
            .withDescription("The entity name of the super type for this entity. This type value is stored in its super-table's \"type\" column.  " +
                    "There is no actual table associated with a sub-type, all sub-types of a super-type are stored in the super-type table and resolved to the correct sub-type " +
                    "based on the value of the \"type\" column. The \"name\" attribute refers to an existing super-type table. A sub-type  definition has a number of unique properties: " +
                    "o To declare this sub-type as an extension to a base sub-type set the \"subtype\" value to be equal to the \"subtype\" value of its " +
                    "base sub-type; \"extends\" is never used with sub-types.  A derived sub-type is similar to a derived table, " +
                    "where the dervied sub-type inherits all the objects of its base sub-type. o Any columns defined in a sub-type definition must be nullable. o NOTE: " +
                    "This attribute should only be defined if this is a sub-type of an existing super-type table.")
            .build();

    public static final XMLAttributeDeclaration<String> DISPLAY_NAME = XMLNodeMetadataBuilder.attribute("displayName", String.class)
            .withDescription("A more human-readable form of the entity's name.  This name can be accessed via " +
                    "the DisplayName on the typeinfo for the entity, i.e. as entity.TypeInfo.DisplayName.  " +
                    "In the case of subtypes this will also be used as the name on the subtype key.  " +
                    "If this isn't specified, the name will be used as the displayName instead.")
            .build();

    /**
     * The default "-1" is held as text, and getPriority converts it with Integer.valueOf.
     */
    public static final XMLAttributeDeclaration<Integer> PRIORITY = XMLNodeMetadataBuilder.attribute("priority", Integer.class)
            .withDefault("-1")
            .withDescription("For supertypes and subtypes, this will be the priority of the corresponding subtype key.")
            .build();

    /**
     * Defaults to "true", so isFinal reports an entity as final unless the XML sets final="false".
     */
    public static final XMLAttributeDeclaration<Boolean> FINAL = XMLNodeMetadataBuilder.attribute(
        "final", Boolean.class).withDefault("true")
        .withDescription("Whether or not this entity should be considered final and thus not subclassable.  Defaults to true.")
        .build();

    /**
     * Child-list declarations map a repeated child element name to the node class built for it.
     * The matching getter returns the parsed children through getChildList.
     */
    public static final XMLChildListDeclaration<ColumnNode> COLUMNS = XMLNodeMetadataBuilder.childList("column", ColumnNode.class).build();

    public static final XMLChildListDeclaration<ArrayNode> ARRAYS = XMLNodeMetadataBuilder.childList("array", ArrayNode.class).build();

    public static final XMLChildListDeclaration<ForeignKeyNode> FOREIGNKEYS = XMLNodeMetadataBuilder.childList("foreignkey", ForeignKeyNode.class).build();

    public static final XMLChildListDeclaration<OneToOneNode> ONETOONES = XMLNodeMetadataBuilder.childList("onetoone", OneToOneNode.class).build();

    public static final XMLChildListDeclaration<EdgeForeignKeyNode> EDGE_FOREIGN_KEYS = XMLNodeMetadataBuilder.childList("edgeForeignKey", EdgeForeignKeyNode.class).build();

    public static final XMLChildListDeclaration<TypekeyNode> TYPEKEYS = XMLNodeMetadataBuilder.childList("typekey", TypekeyNode.class).build();

    public static final XMLChildListDeclaration<DependentFieldsNode> DEPENDENTFIELDSS = XMLNodeMetadataBuilder.childList("dependentfields", DependentFieldsNode.class).build();

    public static final XMLChildListDeclaration<AspectNode> ASPECTS = XMLNodeMetadataBuilder.childList("aspect", AspectNode.class).build();

    public static final XMLChildListDeclaration<ComponentRefNode> COMPONENTREFS = XMLNodeMetadataBuilder.childList("componentref", ComponentRefNode.class).build();

    /**
     * Declared with childElement rather than childList, so getFulldescription returns a single
     * node instead of a list.
     */
    public static final XMLChildElementDeclaration<FullDescriptionNode> FULLDESCRIPTION = XMLNodeMetadataBuilder.childElement(
        "fulldescription", FullDescriptionNode.class).build();

    public static final XMLChildListDeclaration<ImplementsEntityNode> IMPLEMENTS_ENTITIES = XMLNodeMetadataBuilder.childList("implementsEntity", ImplementsEntityNode.class).build();
    public static final XMLChildListDeclaration<ImplementsInterfaceNode> IMPLEMENTS_INTERFACES = XMLNodeMetadataBuilder.childList("implementsInterface", ImplementsInterfaceNode.class).build();

    /**
     * Returns fixed documentation text for the element family. It reads no instance state, which
     * is why it can be static.
     */
    public static String getClassDescription() {
        return "============================================================================ " +
                "TABLEBASE, TABLE, VIRTUALTABLE " +
                "============================================================================ " +
                "A table defines both a database table and a Java class for an entity in the " +
                "application.  A table definition is also used to define super-types and sub-types, " +
                "see the \"abstract\" and \"subtype\" attributes. This used to be a single " +
                "TABLE element type, but with the introduction of non-persistent objects " +
                "this has been split into three classes, one base class (TABLEBASE) and " +
                "two derived classes. " +
                "TABLEBASE should contains all of the attributes and sub-elements which apply to " +
                "both persistent (having an actual table in the database) and non-persistent objects. " +
                "Before you ask, yes, the terminology is now slightly sub-optimal, since " +
                "\"TableBase\" really refers to an abstract entity concept, but for the sake of " +
                "backwards-compatibility we want to keep the \"Table\" entity name for persistent objects, " +
                "so there you are. As outlined above, this is the base entity definition for " +
                "both persistent and non-persistent objects, and should could contain all attributes " +
                "and sub-entities which are not specific to one or the other";
    }

    @Override
    public String getDefaultElementName() {
        return "tableBase";
    }

    /**
     * Boolean.valueOf returns true only for the text "true" in any letter case. Null or any other
     * text gives false, and the other boolean getters here follow the same rule.
     */
    public boolean isBase() {
        return Boolean.valueOf(getAttributeValue(BASE));
    }

    public List<ColumnNode> getColumns() {
        return getChildList(COLUMNS);
    }

    public List<ArrayNode> getArrays() {
        return getChildList(ARRAYS);
    }

    public List<ForeignKeyNode> getForeignkeys() {
        return getChildList(FOREIGNKEYS);
    }

    public List<OneToOneNode> getOnetoones() {
        return getChildList(ONETOONES);
    }

    public List<EdgeForeignKeyNode> getEdgeForeignKeys() {
        return getChildList(EDGE_FOREIGN_KEYS);
    }

    public List<TypekeyNode> getTypekeys() {
        return getChildList(TYPEKEYS);
    }

    public List<DependentFieldsNode> getDependentfieldss() {
        return getChildList(DEPENDENTFIELDSS);
    }

    public List<ComponentRefNode> getComponentrefs() {
        return getChildList(COMPONENTREFS);
    }

    public FullDescriptionNode getFulldescription() {
        return getChildElement(FULLDESCRIPTION);
    }

    public String getEntity() {
        return getAttributeValue(ENTITY);
    }

    @Override
    public String getDisplayName() {
        return getAttributeValue(DISPLAY_NAME);
    }

    @Override
    public Integer getPriority() {
        // For the text "-1" this yields -1. Null or text that is not a decimal integer throws
        // NumberFormatException.
        return Integer.valueOf(getAttributeValue(PRIORITY));
    }

    @Override
    public String getDesc() {
        return getAttributeValue(DESC);
    }

    @Override
    public boolean isExtendable() {
        // Reads the attribute declared with default "true". As with the other boolean getters,
        // only "true" in any letter case reads as true.
        return Boolean.valueOf(getAttributeValue(EXTENDABLE));
    }

    @Override
    public boolean isAbstract() {
        return Boolean.valueOf(getAttributeValue(ABSTRACT));
    }

    @Override
    public boolean isFinal() {
        return Boolean.valueOf(getAttributeValue(FINAL));
    }

    @Override
    public MetadataGenerator getGeneratorForStage(Stage stage) {
        // The inherited generator is fetched first, so this node adds to what the base class
        // contributes for the stage instead of replacing it.
        MetadataGenerator superGen = super.getGeneratorForStage(stage);
        MetadataGenerator thisGen;
        // Only the TYPELIST and FIELD stages get an extra generator. Every other stage leaves
        // thisGen null and depends on the inherited one. A null stage makes this switch throw
        // NullPointerException.
        switch (stage) {
            case TYPELIST:
                thisGen = new SubtypeTypelistGenerator();
                break;
            case FIELD:
                thisGen = new SubtypeColumnGenerator();
                break;
            default:
                thisGen = null;
        }
        // CompoundMetadataGenerator.make receives both generators, including a null thisGen for
        // other stages. Its result is what callers get for this stage.
        return CompoundMetadataGenerator.make(superGen, thisGen);
    }

    @Override
    public String getEntityName() {
        // The entity name comes from the required "entity" attribute, not from the element name.
        return getEntity();
    }

    @Override
    public String getSuperEntityName() {
        // There is no super entity at this level: this returns null for every instance of this
        // class unless a subclass overrides it.
        return null;
    }

    @Override
    public boolean isExportable() {
        return Boolean.valueOf(getAttributeValue(EXPORTABLE));
    }

    /**
     * This is a non-static inner class, so isSubtypeRoot, getJavaClassName and isCustomerExtension
     * are called on the enclosing table node.
     */
    private class SubtypeTypelistGenerator implements MetadataGenerator {

        @Override
        public Iterable<? extends XMLSource> generate(EntityLoader entityLoader) {
            final Iterable<? extends XMLSource> result;
            // Only a subtype root yields a typelist. Any other table returns an empty set and so
            // contributes no source.
            if (isSubtypeRoot()) {
                // SubtypeUtil builds the typelist from this table node, its Java class name and
                // the loader passed to generate.
                final TypelistNode typelist = SubtypeUtil.createTypelist(TableBaseNode.this, getJavaClassName(), entityLoader);
                // Wraps the typelist in exactly one in-memory source of type TYPELIST. It also
                // passes along whether this table is a customer extension.
                result = Collections.singleton(new InMemoryXMLSource("Auto-generated subtype typelist", typelist, XMLSourceType.TYPELIST, isCustomerExtension()));
            } else {
                result = Collections.emptySet();
            }
            return result;
        }
    }

    /**
     * Also non-static; it reads isSubtypeRoot and getEntityName from the enclosing table.
     */
    private class SubtypeColumnGenerator implements MetadataGenerator {

        @Override
        public Iterable<? extends XMLSource> generate(EntityLoader entityLoader) {
            final Iterable<? extends XMLSource> result;
            if (isSubtypeRoot()) {
                // The generated column is a TypekeyNode built from the entity name alone. A new
                // node is made on each call.
                final TypekeyNode subtype = SubtypeUtil.createColumn(getEntityName());
                // Unlike the typelist source, this one is tied to the enclosing table node and
                // typed DATAMODEL, and no customer-extension flag is passed.
                result = Collections.singleton(new InMemoryXMLSource("Auto-generated subtype column", subtype, TableBaseNode.this, XMLSourceType.DATAMODEL));
            } else {
                result = Collections.emptySet();
            }
            return result;
        }
    }
}
