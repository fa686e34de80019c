/*
 * Describes the XML shape of a "subtype" entity element and reads the parsed values back. A static
 * block builds, once per class load, the metadata for each attribute, child list and single child
 * element. Instance getters pass those declarations to the inherited lookups. Attributes come back
 * as text, and the boolean and integer getters convert that text. Persistence-style flags, entity
 * type and branch type are resolved on each call through getSuperEntity, so an unresolved
 * supertype yields false or null.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * Subtype entity. Persistence, export, temporary, loadable, staging, extendable, entity type and
 * branch type are all taken from the supertype, not declared on the element.
 */
public class SubtypeNode extends EntityNodeBase {
  /**
   * Returns null, so this node type supplies no class-level description text.
   */
  public static String getClassDescription() {
    return null;
  }

  /**
   * Each declaration is assigned exactly once in the static block below and then acts as the key
   * the getters pass to getAttributeValue, getChildList or getChildElement.
   */
  public static final XMLAttributeDeclaration<String> DESC;
  public static final XMLAttributeDeclaration<String> ENTITY;
  public static final XMLAttributeDeclaration<Boolean> ABSTRACT;
  public static final XMLAttributeDeclaration<String> SUPERTYPE;
  public static final XMLAttributeDeclaration<String> DISPLAY_NAME;
  public static final XMLAttributeDeclaration<Integer> PRIORITY;
  public static final XMLAttributeDeclaration<Boolean> FINAL;
  /**
   * Child lists allow any number of repeated child elements with the given tag, while the two
   * child element declarations further down each describe a single child.
   */
  public static final XMLChildListDeclaration<AspectNode> ASPECTS;
  public static final XMLChildListDeclaration<ColumnNode> COLUMNS;
  public static final XMLChildListDeclaration<ArrayNode> ARRAYS;
  public static final XMLChildListDeclaration<ForeignKeyNode> FOREIGNKEYS;
  public static final XMLChildListDeclaration<OneToOneNode> ONETOONES;
  public static final XMLChildListDeclaration<EdgeForeignKeyNode> EDGE_FOREIGN_KEYS;
  public static final XMLChildListDeclaration<TypekeyNode> TYPEKEYS;
  public static final XMLChildListDeclaration<DateTimeOrderingNode> DATETIMEORDERINGS;
  public static final XMLChildListDeclaration<DependentFieldsNode> DEPENDENTFIELDSS;
  public static final XMLChildListDeclaration<ValidateTypekeyInSetNode> VALIDATETYPEKEYINSETS;
  public static final XMLChildListDeclaration<ValidateTypekeyNotInSetNode> VALIDATETYPEKEYNOTINSETS;
  public static final XMLChildListDeclaration<IndexNode> INDEXS;
  public static final XMLChildListDeclaration<CheckConstraintNode> CHECKCONSTRAINTS;
  public static final XMLChildListDeclaration<CustomConsistencyCheckNode> CUSTOMCONSISTENCYCHECKS;
  public static final XMLChildListDeclaration<JoinTableConsistencyCheckNode> JOINTABLECONSISTENCYCHECKS;
  public static final XMLChildListDeclaration<TableAugmenterNode> TABLE_AUGMENTERS;
  public static final XMLChildListDeclaration<DBCheckBuilderNode> DBCHECKBUILDERS;
  public static final XMLChildElementDeclaration<FullDescriptionNode> FULLDESCRIPTION;
  public static final XMLChildElementDeclaration<EventsNode> EVENTS;
  public static final XMLAttributeDeclaration<Boolean> READ_ONLY;
  public static final XMLChildListDeclaration<ImplementsEntityNode> IMPLEMENTS_ENTITIES;
  public static final XMLChildListDeclaration<ImplementsInterfaceNode> IMPLEMENTS_INTERFACES;

  static {
    // One builder instance creates every declaration for this node type.
    XMLNodeMetadataBuilder builder = new XMLNodeMetadataBuilder();
    DESC = builder.attribute( "desc", String.class ).withDescription( "Description of this entity." ).build();
    // Required and restricted to the nmtoken subtype, so the entity name is a single token with no
    // spaces.
    ENTITY = builder.attribute( "entity", String.class ).required().asSubType( "nmtoken" ).withDescription( "Name of this entity.  Required." ).build();
    ABSTRACT = builder.attribute( "abstract", Boolean.class ).withDefault( "false" ).withDescription( "Whether or not this entity is abstract.  Defaults to false." ).build();
    // Also required and nmtoken-typed; its text is returned by getSupertype and
    // getSuperEntityName.
    SUPERTYPE = builder.attribute( "supertype", String.class ).required().asSubType( "nmtoken" ).withDescription( "Name of the entity that this is a subtype of.  Required." ).build();
    // When unset, createTypelist uses the entity name as the typecode name instead.
    DISPLAY_NAME = builder.attribute( "displayName", String.class ).withDescription( "A more human-readable form of the entity's name.  This name can be accessed via the " +
            "DisplayName on the typeinfo for the entity, i.e. as entity.TypeInfo.DisplayName.  In the case of subtypes this will also be used as the name on the subtype key." +
            "  If this isn't specified, the name will be used as the displayName instead." ).build();
    // The "-1" default matches the fallback priority createTypelist uses when getPriority returns
    // null.
    PRIORITY = builder.attribute("priority", Integer.class).withDefault("-1")
        .withDescription("For supertypes and subtypes, this will be the priority of the corresponding subtype key.").build();
    // Read back by isFinal with the same Boolean.valueOf conversion used for abstract.
    FINAL = builder.attribute("final", Boolean.class).withDefault("false")
        .withDescription("Whether or not this entity should be considered final and thus not subclassable.  Defaults to false.").build();
    // The first string is the XML tag matched for each child; the class is the node type each
    // child is parsed into.
    ASPECTS = builder.childList( "aspect", AspectNode.class ).build();
    COLUMNS = builder.childList( "column", ColumnNode.class ).build();
    ARRAYS = builder.childList( "array", ArrayNode.class ).build();
    FOREIGNKEYS = builder.childList( "foreignkey", ForeignKeyNode.class ).build();
    ONETOONES = builder.childList( "onetoone", OneToOneNode.class ).build();
    EDGE_FOREIGN_KEYS = builder.childList( "edgeForeignKey", EdgeForeignKeyNode.class ).build();
    TYPEKEYS = builder.childList( "typekey", TypekeyNode.class ).build();
    DATETIMEORDERINGS = builder.childList( "datetimeordering", DateTimeOrderingNode.class ).build();
    DEPENDENTFIELDSS = builder.childList( "dependentfields", DependentFieldsNode.class ).build();
    VALIDATETYPEKEYINSETS = builder.childList( "validatetypekeyinset", ValidateTypekeyInSetNode.class ).build();
    VALIDATETYPEKEYNOTINSETS = builder.childList( "validatetypekeynotinset", ValidateTypekeyNotInSetNode.class ).build();
    INDEXS = builder.childList( "index", IndexNode.class ).build();
    // Unlike the other child lists, this one carries a description for the generated schema.
    CHECKCONSTRAINTS = builder.childList( "checkconstraint", CheckConstraintNode.class ).withDescription( "Predicate that could be applied as a check constraint. (No references to any other tables.) " +
            "Each check constraint will translate into a consistency check as we do not currently enforce check constraints in the database." ).build();
    CUSTOMCONSISTENCYCHECKS = builder.childList( "customconsistencycheck", CustomConsistencyCheckNode.class ).build();
    JOINTABLECONSISTENCYCHECKS = builder.childList( "jointableconsistencycheck", JoinTableConsistencyCheckNode.class ).build();
    TABLE_AUGMENTERS = builder.childList( "tableAugmenter", TableAugmenterNode.class ).build();
    DBCHECKBUILDERS = builder.childList( "dbcheckbuilder", DBCheckBuilderNode.class ).build();
    FULLDESCRIPTION = builder.childElement( "fulldescription", FullDescriptionNode.class ).build();
    // The tag is "Events" with a capital E, unlike the lowercase or camelCase tags around it, so
    // documents must match that exact spelling.
    EVENTS = builder.childElement( "Events", EventsNode.class ).build();
    // No default is given, so an absent readOnly stays null.
    READ_ONLY = builder.attribute( "readOnly", Boolean.class ).build();
    IMPLEMENTS_ENTITIES = builder.childList( "implementsEntity", ImplementsEntityNode.class ).build();
    IMPLEMENTS_INTERFACES = builder.childList( "implementsInterface", ImplementsInterfaceNode.class ).build();
  }

  /**
   * The element name used for this node type when none is supplied elsewhere.
   */
  @Override
  public String getDefaultElementName() {
    return "subtype";
  }

  /**
   * Attribute getters return the raw attribute text without conversion.
   */
  public String getDesc() {
    return getAttributeValue( DESC );
  }

  public String getEntity() {
    return getAttributeValue( ENTITY );
  }

  public String getSupertype() {
    return getAttributeValue( SUPERTYPE );
  }

  /**
   * Returns the children parsed from "column" elements, in the form getChildList provides.
   */
  public List<ColumnNode> getColumns() {
    return getChildList( COLUMNS );
  }

  public List<ArrayNode> getArrays() {
    return getChildList( ARRAYS );
  }

  public List<ForeignKeyNode> getForeignkeys() {
    return getChildList( FOREIGNKEYS );
  }

  public List<OneToOneNode> getOnetoones() {
    return getChildList( ONETOONES );
  }

  public List<EdgeForeignKeyNode> getEdgeForeignKeys() {
    return getChildList(EDGE_FOREIGN_KEYS);
  }

  public List<TypekeyNode> getTypekeys() {
    return getChildList( TYPEKEYS );
  }

  public List<DependentFieldsNode> getDependentfieldss() {
    return getChildList( DEPENDENTFIELDSS );
  }

  public List<IndexNode> getIndexs() {
    return getChildList( INDEXS );
  }

  /**
   * A single optional child, read through getChildElement rather than getChildList.
   */
  public FullDescriptionNode getFulldescription() {
    return getChildElement( FULLDESCRIPTION );
  }

  /**
   * Three states: null when the attribute is absent, so callers can tell "unset" from false.
   */
  public Boolean isReadOnly() {
    // The attribute is read as text and converted only when present.
    final String value = getAttributeValue(READ_ONLY);
    // Boolean.valueOf is case-insensitive, so "TRUE" gives true, while "yes" or "1" gives false.
    return value == null ? null : Boolean.valueOf( value );
  }

  @Override
  public String getDisplayName() {
    return getAttributeValue( DISPLAY_NAME );
  }

  @Override
  public Integer getPriority() {
    // Parses the attribute text as a decimal int, so "-1" gives -1 and "5" gives 5. Text that is
    // not a valid integer makes Integer.valueOf throw NumberFormatException.
    return Integer.valueOf( getAttributeValue( PRIORITY ) );
  }

  @Override
  public boolean isAbstract() {
    // Boolean.valueOf is true only for "true", ignoring case; any other text reads as false.
    return Boolean.valueOf( getAttributeValue( ABSTRACT ) );
  }

  @Override
  public boolean isFinal() {
    // Same conversion as isAbstract: only "true", in any case, yields true.
    return Boolean.valueOf( getAttributeValue( FINAL ) );
  }

  @Override
  public boolean isPersistent() {
    // The super entity is looked up on every call, and this class caches nothing. When it is null
    // the subtype reports false, so a subtype whose supertype cannot be resolved is treated as not
    // persistent.
    final EntityNodeBase superEntity = getSuperEntity();
    return superEntity != null && superEntity.isPersistent();
  }

  @Override
  public boolean isExportable() {
    // Same delegation pattern as isPersistent: false without a super entity, otherwise the super
    // entity's answer.
    final EntityNodeBase superEntity = getSuperEntity();
    return superEntity != null && superEntity.isExportable();
  }

  @Override
  public boolean isTemporary() {
    // Delegates to the super entity, so a chain of subtypes reaches the root entity's setting
    // through repeated calls.
    final EntityNodeBase superEntity = getSuperEntity();
    return superEntity != null && superEntity.isTemporary();
  }

  @Override
  public boolean isLoadable() {
    // False when no super entity is found, otherwise inherited.
    final EntityNodeBase superEntity = getSuperEntity();
    return superEntity != null && superEntity.isLoadable();
  }

  @Override
  public boolean isOverwrittenInStagingTable() {
    // Inherited from the super entity, with false as the fallback.
    final EntityNodeBase superEntity = getSuperEntity();
    return superEntity != null && superEntity.isOverwrittenInStagingTable();
  }

  @Override
  public EntityTypeAttributes getEntityType() {
    // Unlike the boolean flags, the fallback here is null rather than a default value, so callers
    // must handle a null entity type.
    final EntityNodeBase superEntity = getSuperEntity();
    return superEntity == null ? null : superEntity.getEntityType();
  }
  
  public boolean isExtendable() {
    final EntityNodeBase superEntity = getSuperEntity();
    return superEntity != null && superEntity.isExtendable();
  }

  @Override
  public String getEffDatedBranchType() {
    final EntityNodeBase superEntity = getSuperEntity();
    return superEntity == null ? null : superEntity.getEffDatedBranchType();
  }

  /**
   * Alias for getEntity. SubtypeUtil.createTypelist uses it as the typelist name and as each
   * descendant's typecode code and desc.
   */
  public String getEntityName() {
    return getEntity();
  }

  /**
   * Returns the raw supertype attribute text, not a resolved entity.
   */
  public String getSuperEntityName() {
    return getSupertype();
  }

  @Override
  public String getTableName() {
    return null;
  }
}
