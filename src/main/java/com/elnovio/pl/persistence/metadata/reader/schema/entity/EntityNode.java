/*
 * Declares the entity element of the metadata XML. Its attributes cover table name, entity type,
 * loading, locking, caching, events, archiving and effective-dating settings. Its child lists
 * cover orderings, typekey set checks, indexes, constraints, consistency checks, augmenters, check
 * builders, events and search fields. It extends TableBaseNode, so these declarations add to
 * whatever that base provides. Every member is public static final and built at class
 * initialisation. Defaults are given as strings and descriptions are free documentation text.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

/**
 * XML documents match on the name in this annotation, entity, not on the class name.
 */
@XmlElementName(elementName = "entity")
public class EntityNode extends TableBaseNode {

  /**
   * A plain string constant rather than a schema declaration, so it defines no XML attribute or
   * child element.
   */
  public static final String LOCKINGCOLUMN_COLUMN_NAME = "LockingColumn";

  /**
   * Likewise a plain column-name constant, not a schema declaration.
   */
  public static final String LOADCOMMANDID_COLUMN_NAME = "LoadCommandID";

  /**
   * Required and restricted to nmtoken; together with TYPE it is one of only two required
   * attributes declared on entity.
   */
  public static final XmlAttributeDeclaration<String> TABLE =
      XmlNodeMetadataBuilder.attribute("table", String.class)
      .required()
      .asSubType("nmtoken")
      .withDescription("Name of the table.  If this is a sub-type definition then the table name is the" +
                      " name of the sub-type's super-type table. Please use the following naming conventions:" +
                      " o The table name should *NOT* begin with any product-related prefix, e.g. \"cc_\". o If" +
                      " this is a table only used for testing, it should begin with \"test_\". o Table names should be" +
                      " all lowercase. o Table names should contain letters only, no underscores (except for \"test_\").")
      .build();

  /**
   * Typed by the ScriptabilityType enumeration rather than String, and given no default.
   */
  public static final XmlAttributeDeclaration<ScriptabilityType> SETTER_SCRIPTABILITY =
      XmlNodeMetadataBuilder.attribute("setterScriptability", ScriptabilityType.class)
      .withDescription("setterScriptabilty" + 
                      " If set to HIDDEN then the constructor for this entity will be hidden.")
      .build();

  /**
   * Defaults to "false"; the dependency on importable and the single-referencing-foreign-key rule
   * live only in the description text, and nothing in this declaration checks them.
   */
  public static final XmlAttributeDeclaration<Boolean> GENERATEINTERNALLYIFABSENT =
      XmlNodeMetadataBuilder.attribute("generateinternallyifabsent", Boolean.class)
      .withDefault("false")
      .withDescription("generateinternallyifabsent" +
                      " Can only be true if importable is true.  When true, then we automatically generate an entity (row)" +
                      " for each potentially referencing object with a null reference.  There can be exactly 1 referencing" +
                      " foreign key to this table. (This is useful for individual/ContactIndividual, where the user knows" + 
                      " nothing about that entity.)")
      .build();

  /**
   * Entity-level loadable defaults to "true", the opposite of edgeForeignKey's loadable, so an
   * entity without the attribute reads as loadable.
   */
  public static final XmlAttributeDeclaration<Boolean> LOADABLE =
      XmlNodeMetadataBuilder.attribute("loadable", Boolean.class)
      .withDefault("true")
      .withDescription("If true (default), then a staging table will be generated containing the importable columns.")
      .build();

  public static final XmlAttributeDeclaration<Boolean> OVERWRITTEN_IN_STAGING_TABLE =
      XmlNodeMetadataBuilder.attribute("overwrittenInStagingTable", Boolean.class)
      .withDefault("false")
      .withDescription("If true (not the default) and loadable, then the staging table will be generated," +
                      " but the loader will overwrite any user supplied data. (In other words, the user should not populate" +
                      " the staging table.) NOTE: This attribute is provided for informational purposes only.  The only place" +
                      " that it should be used is in the data dictionary.")
      .build();

  public static final XmlAttributeDeclaration<Boolean> INSTRUMENTATIONTABLE =
      XmlNodeMetadataBuilder.attribute("instrumentationtable", Boolean.class)
      .withDefault("false")
      .withDescription("If true (not the default), then the table is an instrumentation table." +
                      " Moving forward, we will provide functionality to generate the DDL for instrumentation" +
                      " tables and to export their contents, so that we can analyze performance on a different database instance.")
      .build();

  /**
   * Required and typed by InternalEntityType; the effDated attributes below are each described for
   * particular values of this type, yet none of them is declared required.
   */
  public static final XmlAttributeDeclaration<InternalEntityType> TYPE =
      XmlNodeMetadataBuilder.attribute("type", InternalEntityType.class)
      .required()
      .withDescription("The type of this entity.  See internalentitytype enumeration for more info.")
      .build();

  public static final XmlAttributeDeclaration<Boolean> IGNORE_FOR_EVENTS =
      XmlNodeMetadataBuilder.attribute("ignoreForEvents", Boolean.class)
      .withDefault("false")
      .withDescription("True to have this object stop the chain of event generation.  No events will be" +
                      " generated for this object or any object lower than this in the object graph.")
      .build();

  public static final XmlAttributeDeclaration<Boolean> TEMPORARY =
      XmlNodeMetadataBuilder.attribute("temporary", Boolean.class)
      .withDefault("false")
      .withDescription("temporary" + 
                      " True if this table is a work table only used during installation or upgrade; the default value" +
                      " is false.  Note, these aren't tables that can be accessed by code but are work tables.  These" +
                      " tables are NOT deleted after the install or upgrade is complete.")
      .build();

  public static final XmlAttributeDeclaration<Boolean> CONSISTENTCHILDREN =
      XmlNodeMetadataBuilder.attribute("consistentchildren", Boolean.class)
      .withDefault("false")
      .withDescription("consistentchildren" +
                      " True if this table has the following behavior: Take the group of tables which directly reference" +
                      " this table (pktable) via a foreign key For every table in the group (fktable1) that references another" +
                      " table in this group (fktable2) Every row in fktable1 that has a non-null reference to a row in fktable2" +
                      " references the same row in pktable as the row that it references in fktable2.")
      .build();

  public static final XmlAttributeDeclaration<Boolean> LOCKABLE =
      XmlNodeMetadataBuilder.attribute("lockable", Boolean.class)
      .withDefault("false")
      .withDescription("lockable" +
                      " If true (default is false), then the application can acquire update locks on this table. A lockable" +
                      " table will have one additional column added to its definition.  This column must not appear as a key" +
                      " column in any index on that table: o lockingcolum - bit")
      .build();

  /**
   * From here on child lists use the inherited childList helper, which takes only the child class,
   * so occurrence limits come from that helper instead of being spelled out as in
   * EntityExtensionNodeBase.
   */
  public static final XmlChildListDeclaration<DateTimeOrderingNode> DATETIMEORDERINGS =
      childList(DateTimeOrderingNode.class);

  /**
   * Paired with VALIDATETYPEKEYNOTINSETS: one list holds in-set checks and the other holds
   * not-in-set checks, each with its own node class.
   */
  public static final XmlChildListDeclaration<ValidateTypekeyInSetNode> VALIDATETYPEKEYINSETS =
      childList(ValidateTypekeyInSetNode.class);

  public static final XmlChildListDeclaration<ValidateTypekeyNotInSetNode> VALIDATETYPEKEYNOTINSETS =
      childList(ValidateTypekeyNotInSetNode.class);

  public static final XmlChildListDeclaration<IndexNode> INDEXS =
      childList(IndexNode.class);

  // Unlike INDEXS above, these entries name indexes to be removed from this table.
  public static final XmlChildListDeclaration<RemoveIndexNode> REMOVE_INDEXS =
          childList(RemoveIndexNode.class);

  public static final XmlChildListDeclaration<CheckConstraintNode> CHECKCONSTRAINTS =
      childList(CheckConstraintNode.class);

  public static final XmlChildListDeclaration<CustomConsistencyCheckNode> CUSTOMCONSISTENCYCHECKS =
      childList(CustomConsistencyCheckNode.class);

  public static final XmlChildListDeclaration<JoinTableConsistencyCheckNode> JOINTABLECONSISTENCYCHECKS =
      childList(JoinTableConsistencyCheckNode.class);

  public static final XmlChildListDeclaration<TableAugmenterNode> TABLE_AUGMENTERS =
      childList(TableAugmenterNode.class);

  public static final XmlChildListDeclaration<DBCheckBuilderNode> DBCHECKBUILDERS =
      childList(DBCheckBuilderNode.class);

  /**
   * A single child declared through childElement, not a list; the individual event elements are
   * declared inside EventsNode.
   */
  public static final XmlChildElementDeclaration<EventsNode> EVENTS =
      childElement(EventsNode.class);

  /**
   * One of four attributes here defaulting to "true", alongside loadable, validateOnCommit and
   * autoSplit, so leaving it out keeps the entity cacheable.
   */
  public static final XmlAttributeDeclaration<Boolean> CACHEABLE =
      XmlNodeMetadataBuilder.attribute("cacheable", Boolean.class)
      .withDefault("true")
      .withDescription("If set to false then entities of this type (and all subtypes of course) are disallowed from" +
                      " existing in the global cache. Attempting to add a GC configuration for this type will cause" +
                      " the server to go boom on startup. By default all entities are cacheable.")
      .build();

  /**
   * Declared with neither a default nor a description, so an entity that omits readOnly gets no
   * value for it from this declaration.
   */
  public static final XmlAttributeDeclaration<Boolean> READ_ONLY =
      XmlNodeMetadataBuilder.attribute("readOnly", Boolean.class)
      .build();

  /**
   * The four effDated attributes are optional strings with no default, and none of them is linked
   * to TYPE within its declaration.
   */
  public static final XmlAttributeDeclaration<String> EFF_DATED_BRANCH_TYPE =
      XmlNodeMetadataBuilder.attribute("effDatedBranchType", String.class)
      .withDescription("Only relevent for entities of type effDated, this defines the type of the root of" +
                      " the tree the effDated entity lives in")
      .build();

  public static final XmlAttributeDeclaration<String> EFF_DATED_CONTAINER_FIELD =
      XmlNodeMetadataBuilder.attribute("effDatedContainerField", String.class)
      .withDescription("Only relevent for entities of type effDatedBranch, this defines the field that refers" +
                      " to this branch's container")
      .build();

  public static final XmlAttributeDeclaration<String> EFF_DATED_BRANCHES_FIELD =
      XmlNodeMetadataBuilder.attribute("effDatedBranchesField", String.class)
      .withDescription("Only relevent for entities of type effDatedContainer, this defines the field that" +
                      " refers to this container's branches")
      .build();

  public static final XmlAttributeDeclaration<String> EFF_DATED_REGISTRY_TABLE_NAME =
      XmlNodeMetadataBuilder.attribute("effDatedRegistryTableName", String.class)
      .withDescription("Only relevent for entities of type effDatedContainer, this defines the name of the table that stores" +
              " the effdated table registry for this container entity")
      .build();

  /**
   * Defaults to "true" and carries no description.
   */
  public static final XmlAttributeDeclaration<Boolean> VALIDATE_ON_COMMIT =
      XmlNodeMetadataBuilder.attribute("validateOnCommit", Boolean.class)
      .withDefault("true")
      .build();

  public static final XmlAttributeDeclaration<Boolean> ADMIN =
      XmlNodeMetadataBuilder.attribute("admin", Boolean.class)
      .withDefault("false")
      .withDescription("admin" +
                      " Whether or not the tables declared in this file are admin tables (default is false).  Rows in admin" +
                      " tables can always be referenced from rows in the staging tables.")
      .build();

  public static final XmlAttributeDeclaration<Boolean> AUTO_SPLIT =
      XmlNodeMetadataBuilder.attribute("autoSplit", Boolean.class)
      .withDefault("true")
      .withDescription("For effdated entities, whether or not the entity is auto-split. Defaults to true.")
      .build();

  /**
   * Entity-level counterpart of edgeForeignKey: this flag marks a whole entity, while
   * edgeForeignKey declares the link itself.
   */
  public static final XmlAttributeDeclaration<Boolean> EDGE_TABLE =
      XmlNodeMetadataBuilder.attribute("edgeTable", Boolean.class)
          .withDefault("false")
          .withDescription("For the purposes of archiving, whether or not the entity has the semantics of an " +
              "edge table (see edgeForeignKey). Defaults to false.")
          .build();

  /**
   * Search columns and search typekeys use the same node classes here as on
   * EntityExtensionNodeBase, so the same child elements are declared for both an entity and an
   * extension.
   */
  public static final XmlChildListDeclaration<SearchColumnNode> SEARCH_COLUMNS =
          childList(SearchColumnNode.class);

  public static final XmlChildListDeclaration<SearchTypekeyNode> SEARCH_TYPEKEYS =
          childList(SearchTypekeyNode.class);

}
