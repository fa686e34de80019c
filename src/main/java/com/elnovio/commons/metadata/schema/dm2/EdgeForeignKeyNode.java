/*
 * Describes an edgeForeignKey element: in place of a direct foreign key column, the owner gets a
 * generated join entity with two required foreign keys, OwnerID to the owner and ForeignEntityID
 * to the target, plus an owner-side array over those rows. The loader asks getGeneratorForStage
 * for one generator per stage. The ENTITY stage builds the join entity. The DELEGATE stage looks
 * it up by name to add effective dating, the archiving owner and indexes. The FIELD stage adds the
 * array to the parent node. afterMerge then tags the join entity with implements children. The
 * edge entity name, derived from the edge table name when not given, ties all of these together,
 * including the reverse lookup from an array back to its node.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.elnovio.commons.metadata.internal.loader2.EntityLoader;
import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.loader2.GeneratesMetadata;
import com.elnovio.commons.metadata.internal.loader2.InMemoryXMLSource;
import com.elnovio.commons.metadata.internal.loader2.MetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.MetadataGeneratorException;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.loader2.Stage;
import com.elnovio.commons.metadata.internal.loader2.XMLSource;
import com.elnovio.commons.metadata.internal.loader2.XMLSourceType;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents an edgeForeignKey column
 */
public class EdgeForeignKeyNode
    extends LinkNodeBase implements GeneratesMetadata
{
  public static final String OWNER_PROPERTY_NAME = "Owner";
  /**
   * Resolves to "OwnerID"; this column name is used for the owner foreign key and in every
   * generated index.
   */
  public static final String OWNER_COLUMN_NAME = OWNER_PROPERTY_NAME + "ID";
  public static final String TARGET_PROPERTY_NAME = "ForeignEntity";
  /**
   * Resolves to "ForeignEntityID", the join entity column pointing at this link's target entity.
   */
  public static final String TARGET_COLUMN_NAME = TARGET_PROPERTY_NAME + "ID";

  /**
   * Appended to the edge entity name to name the owner-side array; getAssociatedEdgeForeignKeyLink
   * strips it again to find the node that owns such an array.
   */
  private static final String ARRAY_PROPERTY_NAME_SUFFIX = "Array";

  /**
   * Required; its text after the first underscore also supplies the default entity name and the
   * prefix of the generated index names.
   */
  public static final XMLAttributeDeclaration<String> EDGE_TABLE_NAME =
      XMLNodeMetadataBuilder.attribute("edgeTableName", String.class).required()
          .asSubType("nmtoken").withDescription("The name of the edge table to create.").build();

  public static final XMLAttributeDeclaration<String> EDGE_TABLE_ENTITY_NAME =
      XMLNodeMetadataBuilder.attribute("edgeTableEntityName", String.class).asSubType("nmtoken")
          .withDescription(
              "The name of the edge table entity.  " +
                  "If this isn't specified, one will automatically be created.").build();

  public static final XMLAttributeDeclaration<Boolean> SOAPNULLOK =
      XMLNodeMetadataBuilder.attribute("soapnullok", Boolean.class).withDescription(
          "Indicates if the column can be nullable in soap calls.  " +
              "If not set, defaults to the value of nullok.").build();

  public static final XMLAttributeDeclaration<Boolean> LOADABLE =
      XMLNodeMetadataBuilder.attribute("loadable", Boolean.class).withDefault("false").withDescription(
          "If true (default), then a staging table edge table will be created for the edge table").build();

  public static final XMLAttributeDeclaration<Boolean> LOADED_BY_CALLBACK =
      XMLNodeMetadataBuilder.attribute("loadedByCallback", Boolean.class).withDefault("false").withDescription(
          "If true then the loading code will not use a default value nor report a warning if the column is nullable " +
              "without a default. Not usable by customers").build();

  public static final XMLAttributeDeclaration<Boolean> OVERWRITTEN_IN_STAGING_TABLE = XMLNodeMetadataBuilder.attribute(
      "overwrittenInStagingTable", Boolean.class).withDefault("false").withDescription(
      "If true (not the default) and loadable, " +
          "then the staging table will contain a column mapping to the column, " +
          "but the loader will overwrite any user supplied data. " +
          "(In other words, the user should not populate the column.) " +
          "NOTE: This attribute is provided for informational purposes only. " +
          " The only place that it should be used is in the data dictionary.").build();

  public static final XMLAttributeDeclaration<Boolean> IMPORTABLEAGAINSTEXISTINGOBJECT =
      XMLNodeMetadataBuilder.attribute("importableagainstexistingobject", Boolean.class).withDefault(
          "true").withDescription(
          "If true (default) and importable, " +
              "then the value in the staging table can be a reference to an " +
              "existing object. " +
              "(The publicid of a row in the source table for the referenced object.)").build();

  public static final XMLAttributeDeclaration<Boolean> EXPORTASID = XMLNodeMetadataBuilder.attribute("exportasid",
      Boolean.class).withDefault("false").withDescription(
      "If specified this causes the creation of an ExternalIdentifier instance of a type appropriate " +
          "to the referred to entity, e.g. ClaimIdentifier if the foreign key points to the claim table.").build();

  public static final XMLAttributeDeclaration<Boolean> CREATEHISTOGRAM =
      XMLNodeMetadataBuilder.attribute("createhistogram", Boolean.class).withDefault("false").withDescription(
          "Whether or not to create a histogram on the column when updating the database statistics").build();

  public static final XMLAttributeDeclaration<Boolean> EXTRACTABLE = XMLNodeMetadataBuilder.attribute(
          "extractable",
          Boolean.class)
      .withDefault("false")
      .withDescription("Indicates whether the edge entity should be marked 'Extractable' for archiving")
      .build();

  public static final XMLAttributeDeclaration<Boolean> OVERLAP_TABLE = XMLNodeMetadataBuilder.attribute(
          "overlapTable",
          Boolean.class)
      .withDefault("false")
      .withDescription("Indicates whether the edge entity should be marked 'OverlapTable' for archiving")
      .build();

  public static String getClassDescription() {
    return "A special kind of link that avoids circular foreign key constraints by " +
        "introducing an \"edge\" table between the two entities";
  }

  @Override
  protected XMLAttributeDeclaration<String> getColumnNameAttribute() {
    return null;   // this attribute is not used by EdgeForeignKeyNodes
  }

  public String getDefaultElementName() {
    return "edgeForeignKey";
  }

  public String getEdgeTableName() {
    return getAttributeValue(EDGE_TABLE_NAME);
  }

  /**
   * Returns the explicit edgeTableEntityName when set, else derives one from the edge table name,
   * and returns null only when neither attribute is set.
   */
  public String getEdgeTableEntityName() {
    String ret = getAttributeValue(EDGE_TABLE_ENTITY_NAME);
    if (ret == null) {
      String edgeTableName = getEdgeTableName();
      if (edgeTableName == null) {
        return null;
      } else {
        // Auto-generate a name for an edge table entity by removing any prefix and upper-casing first letter
        int idx = edgeTableName.indexOf("_");
        // Example: "xx_fooedge" gives idx 2, so "F" + "ooedge" = "Fooedge"; with no underscore idx
        // is -1 and the whole name is kept with its first letter upper-cased.
        ret = edgeTableName.substring(idx + 1, idx + 2).toUpperCase() + edgeTableName.substring(idx + 2);
      }
    }
    return ret;
  }

  @Override
  public boolean isSoapNullok() {
    // When soapnullok is absent, SOAP nullability follows nullok; Boolean.valueOf returns true
    // only for "true" in any case, so any other text reads as false.
    String value = getAttributeValue(SOAPNULLOK);
    if (value == null) {
      return isNullok();
    }
    return Boolean.valueOf(value);
  }

  @Override
  public boolean isLoadable() {
    return Boolean.valueOf(getAttributeValue(LOADABLE));
  }

  @Override
  public boolean isLoadedByCallback() {
    return Boolean.valueOf(getAttributeValue(LOADED_BY_CALLBACK));
  }

  @Override
  public boolean isOverwrittenInStagingTable() {
    return Boolean.valueOf(getAttributeValue(OVERWRITTEN_IN_STAGING_TABLE));
  }

  @Override
  public boolean isImportableAgainstExistingObject() {
    return Boolean.valueOf(getAttributeValue(IMPORTABLEAGAINSTEXISTINGOBJECT));
  }

  /**
   * These three answers are fixed rather than read from attributes: existing references are
   * allowed, a constraint is created, and validation is not triggered.
   */
  @Override
  public boolean isExistingReferencesAllowed() {
    return true;
  }

  @Override
  public boolean isCreateConstraint() {
    return true;
  }

  @Override
  public boolean isExportAsId() {
    return Boolean.valueOf(getAttributeValue(EXPORTASID));
  }

  @Override
  public boolean isTriggersValidation() {
    return false;
  }

  public boolean isImmutable() {
    return false;
  }

  public boolean isIgnoreforevents() {
    return Boolean.valueOf(getAttributeValue(IGNOREFOREVENTS));
  }

  @Override
  public Collection<? extends IArrayNode> getArrays() {
    // if there is actually an array element, return an empty set (don't throw an exception since we expect there to
    // be no arrays).
    return Collections.emptySet();
  }

  @Override
  public boolean isCreateHistogram() {
    return Boolean.valueOf(getAttributeValue(CREATEHISTOGRAM));
  }

  @Override
  public MetadataGenerator getGeneratorForStage(Stage stage) {
    // Only these three stages produce a generator; any other stage returns null.
    switch (stage) {
      case ENTITY:
        // Generate the join table entity
        return new JoinEntityGenerator();
      case DELEGATE:
        // The updater works on the join entity that JoinEntityGenerator built under the same edge
        // entity name, looking it up through the entity loader.
        return new JoinEntityUpdater();
      case FIELD:
        // Generate the join array field
        return new JoinArrayGenerator();
      default:
        return null;
    }
  }

  @Override
  public void afterMerge() {
    super.afterMerge();
    // The join entity is fetched from the global MetadataLoader by its edge entity name, and each
    // flag that is set adds an implements child naming that interface.
    String edgeTableEntityName = getEdgeTableEntityName();
    EntityNode joinEntity = (EntityNode) MetadataLoader.getInstance().getEntity(edgeTableEntityName);
    if (isExtractable()) {
      joinEntity.addChild(new ImplementsEntityNodeBuilder().withName("Extractable").create());
    }
    if (isOverlapTable()) {
      joinEntity.addChild(new ImplementsEntityNodeBuilder().withName("OverlapTable").create());
    }
    EntityNodeBase owner = getOwner();
    Collection<? extends DelegateNode> delegates = owner.getDelegates();
    // Owner membership in FrozenSetMember is detected by a delegate name match that ignores case;
    // the join entity then implements it too.
    boolean isFrozenSetMember = delegates.stream()
        .anyMatch(delegate -> ("FrozenSetMember").equalsIgnoreCase(delegate.getName()));
    if (isFrozenSetMember) {
      joinEntity.addChild(new ImplementsEntityNodeBuilder().withName("FrozenSetMember").create());
    }
  }

  /**
   * Returns true if this edgeForeignKey is extractable; false otherwise
   */
  public boolean isExtractable() {
    return Boolean.valueOf(getAttributeValue(EXTRACTABLE));
  }

  public boolean isOverlapTable() {
    return Boolean.valueOf(getAttributeValue(OVERLAP_TABLE));
  }

  /**
   * Example: edge entity "Fooedge" gives "FooedgeArray", the name JoinArrayGenerator gives the
   * array.
   */
  public String getArrayPropertyName() {
    return getEdgeTableEntityName() + ARRAY_PROPERTY_NAME_SUFFIX;
  }


  /**
   * Returns null if doesn't exist
   */
  private EntityNode getEntityIfAny() {
    // Walks up from the parent to the nearest ancestor that is an EntityNode; the loop ends there,
    // or at null when there is none.
    PLXMLNode node = getParent();
    while (node != null) {
      if (node instanceof EntityNode) {
        break;
      }
      node = node.getParent();
    }
    return (EntityNode) node;
  }

  /**
   * Climbs ancestors until it reaches an EntityNodeBase or a node with no parent, and returns null
   * only when this node has no parent; its location is copied into the generated join entity
   * source.
   */
  private PLXMLNode getTopParent() {
    PLXMLNode node = getParent();
    while ((node != null) && (node.getParent() != null) && !(node instanceof EntityNodeBase)) {
      node = node.getParent();

    }
    return node;
  }


  /**
   * Returns true if the array represents an edgeForeignKey array, i.e. an array with Array appended to an edge table
   * entity name.
   *
   * @param array An IArrayNode
   * @return True if it's an edgeForeignKey array
   */
  public static boolean isEdgeFKArray(IArrayNode array) {
    return getAssociatedEdgeForeignKeyLink(array) != null;
  }

  /**
   * Returns the associated EdgeForeignKeyNode if the array represents an edgeForeignKey array,
   * i.e. an array with Array appended to an edge table entity name.  Returns null if there is no
   * associated EdgeForeignKeyNode.
   *
   * @param array An IArrayNode
   * @return EdgeForeignKeyNode
   */
  public static EdgeForeignKeyNode getAssociatedEdgeForeignKeyLink(IArrayNode array) {
    // Example: "FooedgeArray" ends with the suffix, so "Fooedge" is compared with the edge entity
    // name of each declared field of the array's owner, and the first matching EdgeForeignKeyNode
    // wins; a name without the suffix returns null without scanning.
    String arrayName = array.getName();
    EdgeForeignKeyNode ret = null;
    if (arrayName.endsWith(ARRAY_PROPERTY_NAME_SUFFIX)) {
      String edgeTableEntityName = arrayName.substring(0, arrayName.length() - ARRAY_PROPERTY_NAME_SUFFIX.length());
      for (FieldNodeBase field : array.getOwner().getDeclaredFields()) {
        if (field instanceof EdgeForeignKeyNode &&
            edgeTableEntityName.equals(((EdgeForeignKeyNode) field).getEdgeTableEntityName())) {
          ret = (EdgeForeignKeyNode) field;
          break;
        }
      }
    }
    return ret;
  }

  /**
   * Builds the join entity from this node's attributes and returns it as a single in-memory
   * source, or null when no edge entity name can be determined.
   */
  private class JoinEntityGenerator implements MetadataGenerator {

    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader)
        throws MetadataGeneratorException {
      // Create the join table Entity node
      EntityNode parent = getEntityIfAny();
      String entityName = getEdgeTableEntityName();
      if (entityName == null) {
        return null;
      }

      // The joinarray type and the edge table flag mark this entity as the edge table, and it is
      // not extendable.
      EntityNodeBuilder joinEntityBuilder = new EntityNodeBuilder()
          .withTable(getEdgeTableName())
          .withEntity(entityName)
          .withLoadable(isLoadable())
          .withType(InternalEntityType.joinarray)
          .withOverwrittenInStagingTable(isOverwrittenInStagingTable())
          .withPlatform(parent != null && parent.isPlatform())
          .withExtendable(false)
          .withEdgeTable(true);

      EntityNode joinEntity = joinEntityBuilder.create();

      // Create the owner column
      ForeignKeyNode ownerColumn = new ForeignKeyNodeBuilder()
          .withName(OWNER_PROPERTY_NAME)
          .withColumnName(OWNER_COLUMN_NAME)
          .withFKEntity(getOwnerEntityName())
          .withExportable(false)
          .withNullOK(false)
          .create();
      joinEntity.addChild(ownerColumn);

      // Create the link column
      ForeignKeyNode linkColumn = new ForeignKeyNodeBuilder()
          .withName(TARGET_PROPERTY_NAME)
          .withColumnName(TARGET_COLUMN_NAME)
          .withFKEntity(getFKEntity())
          .withNullOK(false)
          .withIgnoreForEvents(isIgnoreForEvents())
          .create();

      joinEntity.addChild(linkColumn);


      // Wrap the join table in an in-memory source so that it can be loaded by metadata loader
      InMemoryXMLSource source = new InMemoryXMLSource("Auto-generated edgeForeignKey entity",
          joinEntity, XMLSourceType.DATAMODEL, isCustomerExtension(), getTopParent().getLocation());

      return Collections.singleton(source);
    }
  }

  /**
   * Returns null if the edge table names or the foreign key entity can't be resolved.  Else adds attributes
   * to the edge table to support effective dating if needed and creates its indexes.
   */
  private class JoinEntityUpdater implements MetadataGenerator {

    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader)
        throws MetadataGeneratorException {
      String edgeTableEntityName = getEdgeTableEntityName();
      String fkEntityName = getFKEntity();
      String edgeTableName = getEdgeTableName();
      // All three names are needed, because both entities are looked up by name and the index
      // prefix comes from the edge table name; if any is null, or the target entity is not found,
      // null is returned.
      if (edgeTableEntityName != null && fkEntityName != null && edgeTableName != null) {
        EntityNodeBase fkEntity = entityLoader.getEntity(fkEntityName);
        if (fkEntity == null) {
          return null;
        }

        EntityNode joinEntity = (EntityNode) entityLoader.getEntity(edgeTableEntityName);
        EntityNodeBase ownerEntity = entityLoader.getEntity(getOwnerEntityName());
        EntityTypeAttributes ownerType = ownerEntity.getRootEntity(entityLoader).getEntityType();
        EntityTypeAttributes fkType = fkEntity.getRootEntity(entityLoader).getEntityType();

        // Effective dating applies only when the owner's root is effective dated or an
        // effective-dated branch and the target's root is effective dated; for example, an
        // effective-dated-branch owner linking to an effective-dated target qualifies, while an
        // owner that is neither never does.
        boolean effDated = (ownerType.isEffDated() || ownerType.isEffDatedBranch()) && fkType.isEffDated();
        if (effDated) {
          String branchType;
          // For an effective-dated owner the branch type comes from its root entity; for an owner
          // that is itself the branch, its own entity name is the branch type.
          if (ownerType.isEffDated()) {
            branchType = ownerEntity.getRootEntity(entityLoader).getEffDatedBranchType();
          } else {
            branchType = ownerEntity.getEntityName();
          }
          joinEntity.changeTypeToEffDated(branchType);
          // getTargetField throws IllegalStateException if the ForeignEntity field is absent;
          // setting it nullable lifts the non-null rule set by JoinEntityGenerator.
          FieldNodeBase targetField = getTargetField(joinEntity);
          targetField.setAttributeValue(ForeignKeyNode.NULLOK, String.valueOf(true));
        }

        // Adds archivingowner attribute to the edge table column linking to the entity with the same root entity
        if (fkEntity.getRootEntity(entityLoader).equals(ownerEntity.getRootEntity(entityLoader))) {
          List<ForeignKeyNode> foreignKeyNodes = joinEntity.getForeignkeys();
          for (ForeignKeyNode foreignKeyNode : foreignKeyNodes) {
            if (foreignKeyNode.getName().equals(TARGET_PROPERTY_NAME)) {
              foreignKeyNode.setAttributeValue(ForeignKeyNode.ARCHIVING_OWNER, ArchivingOwner.source.toString());
            }
          }
        }

        // Insertion-ordered, so the indexes come out u1, u2, u3; an empty set is returned when no
        // index applies.
        Set<XMLSource> sources = new LinkedHashSet<>();
        // Create indexes to the table
        String indexPrefix = edgeTableName.substring(edgeTableName.indexOf("_") + 1);
        // Without effective dating, u1 is unique on OwnerID, so there is at most one row per
        // owner, and both column orders get a unique covering index.
        if (!effDated) {
          IndexNodeBuilder indexBuilder = new IndexNodeBuilder();
          IndexNode index = indexBuilder.withName(indexPrefix + "u1").withUnique(true).withDesc(
              "Unique index on owner column of edge table")
              .withIndexCol(new IndexColNodeBuilder().withName(OWNER_COLUMN_NAME).withKeyPosition(1)).create();
          sources.add(new InMemoryXMLSource("Auto-generated index on edgeForeignKey join entity", index,
              joinEntity, XMLSourceType.DATAMODEL));

          indexBuilder = new IndexNodeBuilder();
          index = indexBuilder.withName(indexPrefix + "u2").withUnique(true).withDesc(
              "Unique covering compound index on edge node columns of edge table")
              .withIndexCol(new IndexColNodeBuilder().withName(OWNER_COLUMN_NAME).withKeyPosition(1))
              .withIndexCol(new IndexColNodeBuilder().withName(TARGET_COLUMN_NAME).withKeyPosition(2)).create();
          sources.add(new InMemoryXMLSource("Auto-generated index on edgeForeignKey join entity", index,
              joinEntity, XMLSourceType.DATAMODEL));

          indexBuilder = new IndexNodeBuilder();
          index = indexBuilder.withName(indexPrefix + "u3").withUnique(true).withDesc(
              "Unique covering compound index on edge node columns of edge table")
              .withIndexCol(new IndexColNodeBuilder().withName(TARGET_COLUMN_NAME).withKeyPosition(1))
              .withIndexCol(new IndexColNodeBuilder().withName(OWNER_COLUMN_NAME).withKeyPosition(2)).create();
          sources.add(new InMemoryXMLSource("Auto-generated index on edgeForeignKey join entity", index,
              joinEntity, XMLSourceType.DATAMODEL));
        } else {
          // An effective-dated join entity gets none of the unique indexes; only an owner that is
          // an effective-dated branch gets a plain, non-unique backing index named "fki" plus the
          // prefix, and an effective-dated owner gets no index.
          if (ownerType.isEffDatedBranch()) {
            IndexNodeBuilder indexBuilder = new IndexNodeBuilder();
            IndexNode index = indexBuilder.withName("fki" + indexPrefix).withDesc(
                "Generated backing index for column " + OWNER_COLUMN_NAME + " on edge table " + edgeTableName)
                .withIndexCol(new IndexColNodeBuilder().withName(OWNER_COLUMN_NAME).withKeyPosition(1)).create();
            sources.add(new InMemoryXMLSource("Auto-generated index on edgeForeignKey join entity", index,
                joinEntity, XMLSourceType.DATAMODEL));
          }
        }

        return sources;
      } else {
        return null;
      }
    }
  }

  /**
   * Returns the first declared field named ForeignEntity; if the list has no such field, the join
   * entity is treated as invalid.
   */
  private FieldNodeBase getTargetField(EntityNode joinEntity) {
    for (FieldNodeBase fieldNodeBase : joinEntity.getDeclaredFields()) {
      if (TARGET_PROPERTY_NAME.equals(fieldNodeBase.getName())) {
        return fieldNodeBase;
      }
    }
    throw new IllegalStateException(
        "Join entity " + joinEntity.getEntityName() + " does not have expected field \"" + TARGET_PROPERTY_NAME + "\"");
  }

  /**
   * Adds to the parent node an owner array over the join entity, linked through its Owner field
   * and named by getArrayPropertyName, with neither getter nor setter available to scripts.
   */
  private class JoinArrayGenerator implements MetadataGenerator {

    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader)
        throws MetadataGeneratorException {

      ArrayNode arrayNode = new ArrayNodeBuilder().withExportable(false).withArrayEntity(
          getEdgeTableEntityName()).withName(getArrayPropertyName()).withOwner(true).withIgnoreForEvents(
          isIgnoreForEvents()).withGetterScriptability(ScriptabilityType.doesNotExist).withSetterScriptability(
          ScriptabilityType.doesNotExist).withArrayField(OWNER_PROPERTY_NAME).create();

      return Collections.singleton(new InMemoryXMLSource("Auto-generated edgeForeignKey array", arrayNode,
          getParent(), XMLSourceType.DATAMODEL));
    }
  }
}
