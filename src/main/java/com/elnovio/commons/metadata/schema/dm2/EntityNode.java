/*
 * Models one persistent entity element of the data model as an XML node. Static declarations list
 * the attributes and child lists the element accepts, with their defaults. Typed getters read
 * those attributes back as strings and convert them to booleans or enums. During loading,
 * getGeneratorForStage gives the loader extra generators per stage that build more metadata from
 * this node's settings: a base delegate, internal locking and load-command columns, and, for
 * effdatedcontainer entities, a companion registry entity plus an array field pointing at it. The
 * parsed entity type is cached in one field, which changeTypeToEffDated clears after rewriting the
 * type attribute.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.CompoundMetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.EntityLoader;
import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.loader2.InMemoryXMLSource;
import com.elnovio.commons.metadata.internal.loader2.MetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.Stage;
import com.elnovio.commons.metadata.internal.loader2.XMLSource;
import com.elnovio.commons.metadata.internal.loader2.XMLSourceType;
import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EntityNode extends TableBaseNode
{
  /**
   * Column names given to the internal columns that InternalColumnGenerator adds when the entity
   * is lockable or loadable.
   */
  public static final String LOCKINGCOLUMN_COLUMN_NAME = "LockingColumn";
  public static final String LOADCOMMANDID_COLUMN_NAME = "LoadCommandID";

  /**
   * Required attribute, restricted to the nmtoken subtype; getTable and getTableName both return
   * it unchanged.
   */
  public static final XMLAttributeDeclaration<String> TABLE =
      XMLNodeMetadataBuilder.
          attribute("table", String.class).required().asSubType("nmtoken").
          withDescription("Name of the table.  If this is a sub-type definition then the table name is the name of the sub-type's super-type table. " +
              "Please use the following naming conventions: " +
              "o The table name should *NOT* begin with any product-related prefix, e.g. \"cc_\". " +
              "o If this is a table only used for testing, it should begin with \"test_\". " +
              "o Table names should be all lowercase. " +
              "o Table names should contain letters only, no underscores (except for \"test_\").").
          build();
  /**
   * Has no default, so getSetterScriptability supplies ScriptabilityType.all itself when the
   * attribute is absent.
   */
  public static final XMLAttributeDeclaration<ScriptabilityType> SETTER_SCRIPTABILITY =
      XMLNodeMetadataBuilder.
          attribute("setterScriptability", ScriptabilityType.class).
          withDescription("setterScriptabilty If set to HIDDEN then all columns will have their setter scriptability set to HIDDEN. Essentially ignored otherwise.").
          build();
  public static final XMLAttributeDeclaration<Boolean> GENERATEINTERNALLYIFABSENT =
      XMLNodeMetadataBuilder.
          attribute("generateinternallyifabsent", Boolean.class).withDefault("false").
          withDescription("generateinternallyifabsent Can only be true if importable is true.  When true, then we automatically generate an entity (row) for each potentially referencing object with a " +
              "null reference.  There can be exactly 1 referencing foreign key to this table. " +
              "(This is useful for individual/ContactIndividual, where the user knows nothing about that entity.)").
          build();
  /**
   * Defaults to true, so every entity gets the generated LoadCommandID column unless it sets
   * loadable="false".
   */
  public static final XMLAttributeDeclaration<Boolean> LOADABLE =
      XMLNodeMetadataBuilder.
          attribute("loadable", Boolean.class).withDefault("true").
          withDescription("If true (default), then a staging table will be generated containing the importable columns.").
          build();
  public static final XMLAttributeDeclaration<Boolean> OVERWRITTEN_IN_STAGING_TABLE =
      XMLNodeMetadataBuilder.
          attribute("overwrittenInStagingTable", Boolean.class).withDefault("false").
          withDescription("If true (not the default) and loadable, then the staging table will be generated, but the loader will overwrite any user supplied data. (In other words, the user " +
              "should not populate the staging table.) " +
              "NOTE: This attribute is provided for informational purposes only.  The only place that it should be used is in the data dictionary.").
          build();
  public static final XMLAttributeDeclaration<Boolean> INSTRUMENTATIONTABLE =
      XMLNodeMetadataBuilder.
          attribute("instrumentationtable", Boolean.class).withDefault("false").
          withDescription("If true (not the default), then the table is an instrumentation table. Moving forward, we will provide functionality to generate the DDL for instrumentation tables and to export their " +
              "contents, so that we can analyze performance on a different database instance.").
          build();
  /**
   * Required attribute holding an InternalEntityType constant name; getType parses and caches it.
   */
  public static final XMLAttributeDeclaration<InternalEntityType> TYPE =
      XMLNodeMetadataBuilder.
          attribute("type", InternalEntityType.class).required().
          withDescription("The type of this entity.  See internalentitytype enumeration for more info.").
          build();
  public static final XMLAttributeDeclaration<Boolean> IGNORE_FOR_EVENTS =
      XMLNodeMetadataBuilder.
          attribute("ignoreForEvents", Boolean.class).withDefault("false").
          withDescription("True to have this object stop the chain of event generation.  No events will be generated for this object or any object lower than this in the object graph.").
          build();
  /**
   * The default "large" is passed to SizeType.valueOf by getSize, so it must match a SizeType
   * constant name exactly, case included.
   */
  public static final XMLAttributeDeclaration<SizeType> SIZE =
      XMLNodeMetadataBuilder.
          attribute("size", SizeType.class).withDefault("large").
          withDescription("size The size of the table; the default value is \"large\".  See SIZETYPE.").
          build();
  public static final XMLAttributeDeclaration<Boolean> TEMPORARY =
      XMLNodeMetadataBuilder.
          attribute("temporary", Boolean.class).withDefault("false").
          withDescription("temporary True if this table is a work table only used during installation or upgrade; the default value is false.  Note, these aren't tables that can be accessed by code but are work tables.  These tables are NOT deleted after the install or upgrade is complete.").
          build();
  public static final XMLAttributeDeclaration<Boolean> CONSISTENTCHILDREN =
      XMLNodeMetadataBuilder.
          attribute("consistentchildren", Boolean.class).withDefault("false").
          withDescription("consistentchildren True if this table has the following behavior: Take the group of tables which directly reference this table (pktable) via a foreign key " +
              "For every table in the group (fktable1) that references another table in this group (fktable2) " +
              "Every row in fktable1 that has a non-null reference to a row in fktable2 " +
              "references the same row in pktable as the row that it references in fktable2.").
          build();
  /**
   * When true, InternalColumnGenerator adds the LockingColumn column described here.
   */
  public static final XMLAttributeDeclaration<Boolean> LOCKABLE =
      XMLNodeMetadataBuilder.
          attribute("lockable", Boolean.class).withDefault("false").
          withDescription("lockable If true (default is false), then the application can acquire update locks on this table. A lockable " +
              "table will have one additional column added to its definition.  This column must not appear as " +
              "a key column in any index on that table: " +
              "o lockingcolum - bit").
          build();
  public static final XMLChildListDeclaration<DateTimeOrderingNode> DATETIMEORDERINGS =
      XMLNodeMetadataBuilder.
          childList("datetimeordering", DateTimeOrderingNode.class).
          build();
  public static final XMLChildListDeclaration<ValidateTypekeyInSetNode> VALIDATETYPEKEYINSETS =
      XMLNodeMetadataBuilder.
          childList("validatetypekeyinset", ValidateTypekeyInSetNode.class).
          build();
  public static final XMLChildListDeclaration<ValidateTypekeyNotInSetNode> VALIDATETYPEKEYNOTINSETS =
      XMLNodeMetadataBuilder.
          childList("validatetypekeynotinset", ValidateTypekeyNotInSetNode.class).
          build();
  public static final XMLChildListDeclaration<IndexNode> INDEXS =
      XMLNodeMetadataBuilder.
          childList("index", IndexNode.class).
          build();
  public static final XMLChildListDeclaration<RemoveIndexNode> REMOVE_INDEXS =
      XMLNodeMetadataBuilder.
          childList("remove-index", RemoveIndexNode.class).
          build();
  public static final XMLChildListDeclaration<CheckConstraintNode> CHECKCONSTRAINTS =
      XMLNodeMetadataBuilder.
          childList("checkconstraint", CheckConstraintNode.class).
          withDescription("Predicate that could be applied as a check constraint. " +
              "(No references to any other tables.) Each check constraint will translate into a consistency check as " +
              "we do not currently enforce check constraints in the database.").
          build();
  public static final XMLChildListDeclaration<CustomConsistencyCheckNode> CUSTOMCONSISTENCYCHECKS =
      XMLNodeMetadataBuilder.
          childList("customconsistencycheck", CustomConsistencyCheckNode.class).
          build();
  public static final XMLChildListDeclaration<JoinTableConsistencyCheckNode> JOINTABLECONSISTENCYCHECKS =
      XMLNodeMetadataBuilder.
          childList("jointableconsistencycheck", JoinTableConsistencyCheckNode.class).
          build();
  public static final XMLChildListDeclaration<TableAugmenterNode> TABLE_AUGMENTERS =
      XMLNodeMetadataBuilder.
          childList("tableAugmenter", TableAugmenterNode.class).
          build();
  public static final XMLChildListDeclaration<DBCheckBuilderNode> DBCHECKBUILDERS =
      XMLNodeMetadataBuilder.
          childList("dbcheckbuilder", DBCheckBuilderNode.class).
          build();
  public static final XMLChildElementDeclaration<EventsNode> EVENTS =
      XMLNodeMetadataBuilder.
          childElement("Events", EventsNode.class).
          build();
  public static final XMLAttributeDeclaration<Boolean> CACHEABLE =
      XMLNodeMetadataBuilder.
          attribute("cacheable", Boolean.class).withDefault("true").
          withDescription("If set to false then entities of this type (and all subtypes of course) are disallowed from existing in the global cache. " +
              "Attempting to add a GC configuration for this type will cause the server to go boom on startup. By default all entities are cacheable.").
          build();
  /**
   * Declared with no default, unlike the other boolean attributes, so isReadOnly can report "not
   * set" as null rather than false.
   */
  public static final XMLAttributeDeclaration<Boolean> READ_ONLY =
      XMLNodeMetadataBuilder.
          attribute("readOnly", Boolean.class).
          build();
  public static final XMLAttributeDeclaration<String> EFF_DATED_BRANCH_TYPE =
      XMLNodeMetadataBuilder.
          attribute("effDatedBranchType", String.class).
          withDescription("Only relevent for entities of type effDated, this defines the type of the root of the tree the effDated entity lives in").
          build();
  public static final XMLAttributeDeclaration<String> EFF_DATED_CONTAINER_FIELD =
      XMLNodeMetadataBuilder.
          attribute("effDatedContainerField", String.class).
          withDescription("Only relevent for entities of type effDatedBranch, this defines the field that refers to this branch's container").
          build();
  public static final XMLAttributeDeclaration<String> EFF_DATED_BRANCHES_FIELD =
      XMLNodeMetadataBuilder.
          attribute("effDatedBranchesField", String.class).
          withDescription("Only relevent for entities of type effDatedContainer, this defines the field that refers to this container's branches").
          build();
  /**
   * Read by the registry generator as the table name of the synthesized registry entity for
   * effdatedcontainer types.
   */
  public static final XMLAttributeDeclaration<String> EFF_DATED_REGISTRY_TABLE_NAME =
      XMLNodeMetadataBuilder.
          attribute("effDatedRegistryTableName", String.class).
          withDescription("Only relevent for entities of type effDatedContainer, this defines the name of the table that stores the effdated table registry for this container entity").
          build();
  public static final XMLAttributeDeclaration<Boolean> VALIDATE_ON_COMMIT =
      XMLNodeMetadataBuilder.
          attribute("validateOnCommit", Boolean.class).withDefault("true").
          build();
  public static final XMLAttributeDeclaration<Boolean> ADMIN =
      XMLNodeMetadataBuilder.
          attribute("admin", Boolean.class).withDefault("false").
          withDescription("admin Whether or not the tables declared in this file are admin tables (default is false).  Rows in admin tables can always be referenced from rows in the staging tables.").
          build();
  public static final XMLAttributeDeclaration<Boolean> PLATFORM =
      XMLNodeMetadataBuilder.
          attribute("platform", Boolean.class).withDefault("false").
          build();
  public static final XMLAttributeDeclaration<Boolean> AUTO_SPLIT =
      XMLNodeMetadataBuilder.
          attribute("autoSplit", Boolean.class).withDefault("true").
          withDescription("For effdated entities, whether or not the entity is auto-split. Defaults to true.").
          build();
  public static final XMLAttributeDeclaration<Boolean> EDGE_TABLE =
      XMLNodeMetadataBuilder.
          attribute("edgeTable", Boolean.class).withDefault("false").
          withDescription("For the purposes of archiving, whether or not the entity has the semantics of an " +
              "edge table (see edgeForeignKey). Defaults to false.").
          build();

  public static String getClassDescription()
  {
    return "Defines regular, persistent objects, just like Mom used to make.";
  }

  /**
   * Cache for getType. It stays null until a valid type is parsed, and changeTypeToEffDated resets
   * it after rewriting the attribute.
   */
  private InternalEntityType _internalEntityType;

  @Override
  public String getDefaultElementName()
  {
    // XML element name under which this node is read and written.
    return "entity";
  }

  public String getTable()
  {
    return getAttributeValue(TABLE);
  }

  public ScriptabilityType getSetterScriptability()
  {
    String value = getAttributeValue(SETTER_SCRIPTABILITY);
    // An absent attribute maps to ScriptabilityType.all. Any other value must match a constant
    // name exactly, or valueOf throws IllegalArgumentException.
    return value == null ? ScriptabilityType.all : ScriptabilityType.valueOf(value);
  }

  public boolean isGenerateInternallyIfAbsent()
  {
    // Boolean.valueOf(String) is true only for "true" in any case; null or any other text gives
    // false. The same rule applies to all the boolean getters below.
    return Boolean.valueOf(getAttributeValue(GENERATEINTERNALLYIFABSENT));
  }

  @Override
  public boolean isLoadable()
  {
    return Boolean.valueOf(getAttributeValue(LOADABLE));
  }

  @Override
  public boolean isOverwrittenInStagingTable()
  {
    return Boolean.valueOf(getAttributeValue(OVERWRITTEN_IN_STAGING_TABLE));
  }

  public boolean isInstrumentationTable()
  {
    return Boolean.valueOf(getAttributeValue(INSTRUMENTATIONTABLE));
  }

  public InternalEntityType getType()
  {
    // Parses only while the cache is empty. An absent or unparseable value leaves the cache null,
    // so later calls try the parse again.
    if (_internalEntityType == null)
    {
      String attributeValue = getAttributeValue(TYPE);
      if (attributeValue != null)
      {
        try
        {
          _internalEntityType = InternalEntityType.valueOf(attributeValue);
        }
        catch (IllegalArgumentException ex)
        {
          _internalEntityType = null;
        }
      }
    }
    return _internalEntityType;
  }

  @Override
  public boolean isIgnoreForEvents()
  {
    return Boolean.valueOf(getAttributeValue(IGNORE_FOR_EVENTS));
  }

  public SizeType getSize()
  {
    // Relies on the declared default "large" for the absent case. The string is matched against
    // SizeType constant names exactly.
    return SizeType.valueOf(getAttributeValue(SIZE));
  }

  @Override
  public boolean isTemporary()
  {
    return Boolean.valueOf(getAttributeValue(TEMPORARY));
  }

  public boolean isConsistentChildren()
  {
    return Boolean.valueOf(getAttributeValue(CONSISTENTCHILDREN));
  }

  public boolean isLockable()
  {
    return Boolean.valueOf(getAttributeValue(LOCKABLE));
  }

  public List<IndexNode> getIndexs()
  {
    return getChildList(INDEXS);
  }

  @Override
  public boolean isCacheable()
  {
    return Boolean.valueOf(getAttributeValue(CACHEABLE));
  }

  /**
   * Tri-state result. It is null when the attribute is absent and otherwise follows
   * Boolean.valueOf, so "yes" gives false.
   */
  public Boolean isReadOnly()
  {
    String value = getAttributeValue(READ_ONLY);
    // Keeping null here lets callers tell "not declared" apart from an explicit false.
    return value == null ? null : Boolean.valueOf(value);
  }

  @Override
  public boolean isValidateOnCommit()
  {
    return Boolean.valueOf(getAttributeValue(VALIDATE_ON_COMMIT));
  }

  public boolean isAdmin()
  {
    return Boolean.valueOf(getAttributeValue(ADMIN));
  }

  public boolean isPlatform()
  {
    return Boolean.valueOf(getAttributeValue(PLATFORM));
  }

  @Override
  public String getEffDatedBranchType()
  {
    return getAttributeValue(EFF_DATED_BRANCH_TYPE);
  }

  public String getEffDatedRegistryTableName()
  {
    return getAttributeValue(EFF_DATED_REGISTRY_TABLE_NAME);
  }

  public boolean isAutoSplit()
  {
    return Boolean.valueOf(getAttributeValue(AUTO_SPLIT));
  }

  public boolean isEdgeTable()
  {
    return Boolean.valueOf(getAttributeValue(EDGE_TABLE));
  }

  public void changeTypeToEffDated(String branchType)
  {
    // Writes the branch type before the type so both attributes are in place before the cache is
    // cleared.
    setAttributeValue(EFF_DATED_BRANCH_TYPE, branchType);
    setAttributeValue(TYPE, InternalEntityType.effdated.toString());
    // Clears the cached type so the next getType call reparses the attribute just set. Without
    // this, getType would keep returning the old type.
    _internalEntityType = null;
  }

  /**
   * Builds the generator for a loader stage by combining the inherited generator with this class's
   * own generator for that stage. The inherited generator is always passed first.
   */
  @Override
  public MetadataGenerator getGeneratorForStage(Stage stage)
  {
    MetadataGenerator thisGen;
    // Fetched before the switch so the inherited generators still run for stages this class adds
    // nothing to.
    MetadataGenerator superGen = super.getGeneratorForStage(stage);

    switch (stage)
    {
      case ENTITY:
        // ENTITY stage: adds the separate registry entity, which is produced only for
        // effdatedcontainer types.
        thisGen = new EffDatedContainerRegistryGenerator();
        break;
      case DELEGATE:
        thisGen = new DelegateGenerator();
        break;
      case FIELD:
        // FIELD stage: internal columns come first, then the registry array field. Either
        // generator may produce nothing for a given entity.
        thisGen = CompoundMetadataGenerator.make(
            new InternalColumnGenerator(),
            new EffDatedContainerRegistryArrayGenerator()
        );
        break;
      default:
        // Stages with no entity-specific output pass null as this class's part, leaving
        // CompoundMetadataGenerator.make to combine it with the inherited generator.
        thisGen = null;
    }
    return CompoundMetadataGenerator.make(superGen, thisGen);
  }

  /**
   * Inner class, so it reads the enclosing node's type. It emits at most one source: an
   * implements-entity node naming the type's base delegate.
   */
  private class DelegateGenerator implements MetadataGenerator
  {
    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader)
    {
      Iterable<? extends XMLSource> result = null;
      InternalEntityType type = getType();
      // Both the type and its base delegate name may be null. In either case the generator yields
      // an empty set, never null.
      if (type != null)
      {
        String baseDelegate = type.getBaseDelegateName();
        if (baseDelegate != null)
        {
          ImplementsEntityNode implementsEntity = new ImplementsEntityNodeBuilder().
              withName(baseDelegate).
              create();
          // Passing EntityNode.this attaches the generated delegate to this entity, so it is
          // loaded as part of this entity's definition.
          result = Collections.singleton(new InMemoryXMLSource("Auto-generated delegate for entity",
              implementsEntity, EntityNode.this, XMLSourceType.DATAMODEL)
          );
        }
      }
      if (result == null)
      {
        result = Collections.emptySet();
      }
      return result;
    }
  }

  /**
   * Produces zero, one or two synthesized column sources, depending on the lockable and loadable
   * flags. For example, lockable="true" with the default loadable gives both, with LockingColumn
   * first.
   */
  private class InternalColumnGenerator implements MetadataGenerator
  {
    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader)
    {
      ArrayList<XMLSource> result = new ArrayList<XMLSource>();
      if (isLockable())
      {
        // The locking column has default 0, is not exported, not loaded and ignored for events,
        // and is hidden from scripts in both directions.
        ColumnNode lockingColumn = new ColumnNodeBuilder().
            withName(LOCKINGCOLUMN_COLUMN_NAME).
            withType("lockingcolumn").
            withDefault(String.valueOf(0)).
            withDesc("Meaningless column for locking").
            withExportable(false).
            withLoadable(false).
            withIgnoreForEvents(true).
            withGetterScriptability(ScriptabilityType.hidden).
            withSetterScriptability(ScriptabilityType.hidden).
            create();
        result.add(new InMemoryXMLSource("Auto-generated locking column", lockingColumn, EntityNode.this,
            XMLSourceType.DATAMODEL));
      }
      // Checked on its own, not as an else, so a lockable, loadable entity receives both columns.
      if (isLoadable())
      {
        // Integer column for the load command that created the row. Its setter scriptability is
        // doesNotExist, unlike the hidden scriptability on the locking column.
        ColumnNode loadCommandColumn =  new ColumnNodeBuilder().
            withName(LOADCOMMANDID_COLUMN_NAME).
            withType("integer").
            withDesc("LoadCommand for load where row was created. If not null this object was loaded via the loader.").
            withExportable(false).
            withLoadable(false).
            withIgnoreForEvents(true).
            withSetterScriptability(ScriptabilityType.doesNotExist).
            create();
        result.add(new InMemoryXMLSource("Auto-generated load command column", loadCommandColumn, EntityNode.this,
            XMLSourceType.DATAMODEL));
      }
      return result;
    }
  }

  /**
   * For effdatedcontainer types only, synthesizes a whole separate versionable entity. Each row of
   * it records one table name for one owning container.
   */
  private class EffDatedContainerRegistryGenerator implements MetadataGenerator
  {
    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader)
    {
      Iterable<? extends XMLSource> result;
      if (getType() == InternalEntityType.effdatedcontainer)
      {
        // The entity name comes from getEffDatedRegistryEntityName, so an entity "Policy" gives
        // "PolicyEffDatedRegistry". The table name comes from the effDatedRegistryTableName
        // attribute.
        EntityNode registry = new EntityNodeBuilder().
            withEntity(getEffDatedRegistryEntityName()).
            withTable(getEffDatedRegistryTableName()).
            withLoadable(false).
            withType(InternalEntityType.versionable).
            withForeignKey(new ForeignKeyNodeBuilder().
                withName("Owner").
                withColumnName("OwnerID").
                withFKEntity(getEntity()).
                withGetterScriptability(ScriptabilityType.doesNotExist).
                withSetterScriptability(ScriptabilityType.doesNotExist).
                withNullOK(false)).
            withColumn(new ColumnNodeBuilder().
                withName("TableName").
                withType("varchar").
                withNullOK(false).
                withSetterScriptability(ScriptabilityType.doesNotExist).
                withParam(new ColumnParamNodeBuilder().withName("size").withValue(String.valueOf(30)))).
            withIndex(new IndexNodeBuilder().
                withName("effdatedregistryu").
                withUnique(true).
                withIndexCol(new IndexColNodeBuilder().withName("OwnerID").withKeyPosition(1)).
                withIndexCol(new IndexColNodeBuilder().withName("TableName").withKeyPosition(2))).create();

        // Unlike the other generated sources, this one uses the constructor that passes
        // isCustomerExtension() and no enclosing entity. The registry is a standalone entity
        // rather than part of this one.
        result = Collections.singleton(new InMemoryXMLSource("Auto-generated effdatedcontainer registry entity",
            registry, XMLSourceType.DATAMODEL, isCustomerExtension()));
      }
      else
      {
        result = Collections.emptySet();
      }
      return result;
    }
  }

  /**
   * Shared by the registry entity generator and the array generator so both use the same name. If
   * they differed, the array would refer to an entity that is never generated.
   */
  private String getEffDatedRegistryEntityName()
  {
    return getEntity() + "EffDatedRegistry";
  }

  /**
   * Adds to the container an array field over the registry entity produced in the ENTITY stage,
   * again only for effdatedcontainer types.
   */
  private class EffDatedContainerRegistryArrayGenerator implements MetadataGenerator
  {
    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader)
    {
      Iterable<? extends XMLSource> result;
      if (getType() == InternalEntityType.effdatedcontainer)
      {
        // withArrayField("Owner") must match the foreign key name given to the registry entity
        // above, so the array links registry rows to this container. The array is unexported,
        // ignored for events and not exposed to scripts.
        ArrayNode array = new ArrayNodeBuilder().
            withExportable(false).
            withArrayEntity(getEffDatedRegistryEntityName()).
            withName("EffDatedRegistry").
            withIgnoreForEvents(true).
            withGetterScriptability(ScriptabilityType.doesNotExist).
            withSetterScriptability(ScriptabilityType.doesNotExist).
            withArrayField("Owner").
            create();
        result = Collections.singleton(new InMemoryXMLSource("Auto-generated array for the effdated registry", array,
            EntityNode.this, XMLSourceType.DATAMODEL));
      }
      else
      {
        result = Collections.emptySet();
      }
      return result;
    }
  }

  @Override
  public boolean isPersistent()
  {
    // Always true for this node type, whatever its attributes.
    return true;
  }

  @Override
  public EntityTypeAttributes getEntityType()
  {
    // Maps the possibly null result of getType, so an absent or invalid type attribute reaches
    // EntityTypeAttributes.getFromInternalEntityType as null.
    return EntityTypeAttributes.getFromInternalEntityType(getType());
  }

  @Override
  public String getTableName()
  {
    // Same value as getTable, the table attribute.
    return getTable();
  }

  public String getEffDatedContainerField()
  {
    return getAttributeValue(EFF_DATED_CONTAINER_FIELD);
  }

  public String getEffDatedBranchesField()
  {
    return getAttributeValue(EFF_DATED_BRANCHES_FIELD);
  }

  @Override
  public void afterMerge()
  {
    // Runs the inherited merge step first, then passes this node to
    // LocalizedNode.updateLocalizationEntityValueColumn, so that call sees the already merged
    // node.
    super.afterMerge();
    LocalizedNode.updateLocalizationEntityValueColumn( this );
  }

}
