/*
 * Describes an edge foreign key in the data model schema and, during metadata loading, expands it
 * into generated metadata: a join entity with Owner and ForeignEntity foreign keys, indexes or
 * effective-dated settings on that entity, and an array on the declaring entity. Attribute values
 * are read through declarations built in the static initializer, and the getters convert the raw
 * strings or fill in defaults such as the derived entity name. getGeneratorForStage hands out one
 * generator per loader stage. The ENTITY generator builds the join entity, the DELEGATE generator
 * fetches it back from the EntityLoader by the derived name to adjust it, and the FIELD generator
 * emits the array whose name isEdgeFKArray recognizes.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.EntityLoader;
import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.loader2.GeneratesMetadata;
import com.elnovio.commons.metadata.internal.loader2.InMemoryXMLSource;
import com.elnovio.commons.metadata.internal.loader2.MetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.Stage;
import com.elnovio.commons.metadata.internal.loader2.XMLSource;
import com.elnovio.commons.metadata.internal.loader2.XMLSourceType;
import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A special kind of join-table.  It has columns:
 * <ul>
 * <li>Owner - the owning entity for a one-to-many relationship.</li>
 * <li>ForeignEntity - the "many" side of a one-to-many relationship.</li>
 * <li>Assorted edge columns.</li>
 * </ul>
 * and respectively edge fields:
 * <ul>
 * <li>Owner - a foreign key of the owner.</li>
 * <li>ForeignEntity - a foreign key of the "many" side.</li>
 * <li>Assorted edge fields.</li>
 * </ul>
 *
 * EdgeForeignKeys are just like links in many regards.  You can ignore
 * the "array" attributes for the purposes of this javadoc.
 *
 */
public class EdgeForeignKeyNode extends LinkNodeBase implements GeneratesMetadata {
  /**
   * Property and column names of the two foreign keys placed on every generated join entity; the
   * index and array generators refer to the columns by these same names.
   */
  public static final String OWNER_PROPERTY_NAME = "Owner";
  public static final String OWNER_COLUMN_NAME = "OwnerID";
  public static final String TARGET_PROPERTY_NAME = "ForeignEntity";
  public static final String TARGET_COLUMN_NAME = "ForeignEntityID";

  /**
   * Appended to the edge table entity name to name the generated array, and stripped again by
   * isEdgeFKArray to map an array name back to its edge foreign key.
   */
  private static final String ARRAY_PROPERTY_NAME_SUFFIX = "Array";

  public static final XMLAttributeDeclaration<String> EDGE_TABLE_NAME;
  public static final XMLAttributeDeclaration<String> EDGE_TABLE_ENTITY_NAME;
  public static final XMLAttributeDeclaration<Boolean> SOAPNULLOK;
  public static final XMLAttributeDeclaration<Boolean> LOADABLE;
  public static final XMLAttributeDeclaration<Boolean> OVERWRITTEN_IN_STAGING_TABLE;
  public static final XMLAttributeDeclaration<Boolean> IMPORTABLEAGAINSTEXISTINGOBJECT;
  public static final XMLAttributeDeclaration<Boolean> EXPORTASID;
  public static final XMLAttributeDeclaration<OnDelete> ONDELETE;
  public static final XMLAttributeDeclaration<Boolean> DELETEFK;
  public static final XMLAttributeDeclaration<Boolean> CREATEHISTOGRAM;

  public static final XMLChildListDeclaration<ImplementsEntityNode> IMPLEMENTS_ENTITIES;

  static {
    // A single builder collects every attribute and child declaration of this node type, so all of
    // them belong to the same element metadata.
    final XMLNodeMetadataBuilder builder = new XMLNodeMetadataBuilder();

    // Only this attribute is marked required; the entity name and both generated index prefixes
    // are derived from it.
    EDGE_TABLE_NAME = builder.attribute("edgeTableName", String.class)
        .required()
        .asSubType("nmtoken")
        .withDescription("The name of the edge table to create.")
        .build();
    EDGE_TABLE_ENTITY_NAME = builder.attribute("edgeTableEntityName", String.class)
        .asSubType("nmtoken")
        .withDescription("The name of the edge table entity.  If this isn't specified, one will automatically be created.")
        .build();
    SOAPNULLOK = builder.attribute("soapnullok", Boolean.class)
        .withDescription("Indicates if the column can be nullable in soap calls.  If not set, defaults to the value of nullok.")
        .build();
    LOADABLE = builder.attribute("loadable", Boolean.class)
        .withDefault("false")
        .withDescription("If true (default), then a staging table edge table will be created for the edge table")
        .build();
    OVERWRITTEN_IN_STAGING_TABLE = builder.attribute("overwrittenInStagingTable", Boolean.class)
        .withDefault("false")
        .withDescription("If true (not the default) and loadable, then the staging table will contain a column mapping" +
            " to the column, but the loader will overwrite any user supplied data. (In other words, the user should not populate the column.)" +
            " NOTE: This attribute is provided for informational purposes only.  The only place that it should be used is in the data dictionary.")
        .build();
    IMPORTABLEAGAINSTEXISTINGOBJECT = builder.attribute("importableagainstexistingobject", Boolean.class)
        .withDefault("true")
        .withDescription("If true (default) and importable, then the value in the staging table can be a reference to " +
            "an existing object. (The publicid of a row in the source table for the referenced object.)")
        .build();
    EXPORTASID = builder.attribute("exportasid", Boolean.class)
        .withDefault("false")
        .withDescription("If specified this causes the creation of an ExternalIdentifier instance of a type appropriate to the referred to entity, e.g. ClaimIdentifier if the foreign key points to the claim table.")
        .build();
    ONDELETE = builder.attribute("ondelete", OnDelete.class)
        .withDefault("cascade")
        .withDescription("Indicates action to take when deleting a row with a key referenced by " +
            "foreign keys by rows in other tables.  Options are 'cascade', 'setnull', and " +
            "'noaction'.  'cascade' is the default.")
        .build();
    DELETEFK = builder.attribute("deletefk", Boolean.class)
        .withDefault("false")
        .withDescription("Indicates whether the foreign key reference should be deleted if a row containing the foreign key is deleted.  " +
            "Default is false.")
        .build();
    CREATEHISTOGRAM = builder.attribute("createhistogram", Boolean.class)
        .withDefault("false")
        .withDescription("Whether or not to create a histogram on the column when updating the database statistics")
        .build();

    IMPLEMENTS_ENTITIES = builder.childList("implementsEntity", ImplementsEntityNode.class).build();
  }

  public static String getClassDescription() {
    return "<xsd:complexContent> <xsd:extension base=\"foreignkeyBase\">" +
        " <xsd:attribute name=\"revisableEntity\" type=\"xsd:NMTOKEN\" use=\"required\" /> </xsd:extension> </xsd:complexContent> </xsd:complexType> </xsd:element>";
  }

  @Override
  protected XMLAttributeDeclaration<String> getColumnNameAttribute() {
    // The column name attribute isn't supported here and will never be settable.
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "edgeForeignKey";
  }

  public String getEdgeTableName() {
    return getAttributeValue(EDGE_TABLE_NAME);
  }

  public String getEdgeTableEntityName() {
    // When no entity name is given, it is derived from the text after the first underscore of the
    // table name, with its first letter upper-cased. For example, "ab_widgetlink" gives idx 2 and
    // yields "W" + "idgetlink" = "Widgetlink". A table name without an underscore gives idx -1, so
    // the whole name is used: "widgets" becomes "Widgets".
    String entityName = getAttributeValue(EDGE_TABLE_ENTITY_NAME);
    if (entityName == null) {
      String edgeTableName = getEdgeTableName();
      if (edgeTableName == null) return null;
      int idx = edgeTableName.indexOf("_");
      entityName = edgeTableName.substring(idx + 1, idx + 2).toUpperCase() + edgeTableName.substring(idx + 2);
    }

    return entityName;
  }

  public boolean isSoapNullok() {
    String value = getAttributeValue(SOAPNULLOK);
    // The raw attribute text is checked before conversion so that an absent value falls back to
    // the inherited nullok setting rather than to false.
    return value == null ?
        isNullok() :
        Boolean.valueOf(value);
  }

  public boolean isLoadable() {
    // Boolean.valueOf gives true only for "true" in any letter case; any other text or null gives
    // false.
    return Boolean.valueOf(getAttributeValue(LOADABLE));
  }

  public boolean isOverwrittenInStagingTable() {
    return Boolean.valueOf(getAttributeValue(OVERWRITTEN_IN_STAGING_TABLE));
  }

  public boolean isImportableAgainstExistingObject() {
    return Boolean.valueOf(getAttributeValue(IMPORTABLEAGAINSTEXISTINGOBJECT));
  }

  /**
   * These four answers are fixed for edge foreign keys and are not read from any attribute.
   */
  public boolean isExistingReferencesAllowed() {
    return true;
  }

  public boolean isCreateConstraint() {
    return true;
  }

  public boolean isExportAsId() {
    return Boolean.valueOf(getAttributeValue(EXPORTASID));
  }

  public boolean isTriggersValidation() {
    return false;
  }

  public boolean isImmutable() {
    return false;
  }

  public boolean isIgnoreforevents() {
    return Boolean.valueOf(getAttributeValue(IGNOREFOREVENTS));
  }

  public OnDelete getOnDelete() {
    // Enum valueOf needs the stored text to match a constant name exactly, so the "cascade"
    // default must spell an OnDelete constant; unknown text throws IllegalArgumentException.
    return OnDelete.valueOf(getAttributeValue(ONDELETE));
  }

  public boolean isDeleteFK() {
    return Boolean.valueOf(getAttributeValue(DELETEFK));
  }

  /**
   * An edge foreign key never owns its target and declares no arrays of its own; the array it
   * causes is produced separately by JoinArrayGenerator.
   */
  public boolean isOwner() {
    return false;
  }

  public Collection<? extends IArrayNode> getArrays() {
    return Collections.emptySet();
  }

  public boolean isCreateHistogram() {
    return Boolean.valueOf(getAttributeValue(CREATEHISTOGRAM));
  }

  public List<ImplementsEntityNode> getImplementsEntities() {
    return getChildList(IMPLEMENTS_ENTITIES);
  }

  /**
   * Stages not listed here get null, meaning this node contributes nothing to them.
   */
  public MetadataGenerator getGeneratorForStage(Stage stage) {
    switch (stage) {
      case ENTITY:
        return new JoinEntityGenerator();
      case DELEGATE:
        return new EffDatedAndIndexGenerator();
      case FIELD:
        return new JoinArrayGenerator();
      default:
        return null;
    }
  }

  /**
   * For example, entity name "Widgetlink" gives "WidgetlinkArray", the form isEdgeFKArray expects.
   */
  private String getArrayPropertyName() {
    return getEdgeTableEntityName() + ARRAY_PROPERTY_NAME_SUFFIX;
  }

  /**
   * Walks up the ancestors until it reaches an EntityNode, returning null when no ancestor is one.
   */
  private EntityNode getEntityIfAny() {
    PLXMLNode parent = (PLXMLNode) getParent();
    while (parent != null && !(parent instanceof EntityNode)) {
      parent = (PLXMLNode) parent.getParent();
    }

    return (EntityNode) parent;
  }

  /**
   * Returns true if the given ArrayNode is an edgeForeignKey array.
   */
  public static boolean isEdgeFKArray(IArrayNode array) {
    // Reverses getArrayPropertyName. "WidgetlinkArray" loses its 5-character suffix to give
    // "Widgetlink", and that name must equal the derived entity name of an edge foreign key
    // declared directly on the array's owner.
    String arrayName = array.getName();

    if (arrayName.endsWith(ARRAY_PROPERTY_NAME_SUFFIX)) {
      String edgeTableEntityName = arrayName.substring(0, arrayName.length() - ARRAY_PROPERTY_NAME_SUFFIX.length());
      for (FieldNodeBase field : array.getOwner().getDeclaredFields()) {
        if ((field instanceof EdgeForeignKeyNode) &&
            edgeTableEntityName.equals(((EdgeForeignKeyNode) field).getEdgeTableEntityName())) {
          return true;
        }
      }
    }

    return false;
  }

  private class JoinEntityGenerator implements MetadataGenerator {
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader) {
      // The enclosing entity may be absent, in which case the join entity is not flagged as
      // platform.
      EntityNode parent = getEntityIfAny();
      String entityName = getEdgeTableEntityName();
      // A null name means there is no edge table name either, so no entity is generated.
      if (entityName == null) return null;
      EntityNodeBuilder joinEntityBuilder = new EntityNodeBuilder()
          .withTable(getEdgeTableName())
          .withEntity(entityName)
          .withLoadable(isLoadable())
          .withType(InternalEntityType.joinarray)
          .withOverwrittenInStagingTable(isOverwrittenInStagingTable())
          .withPlatform(parent != null && parent.isPlatform())
          .withEdgeTable(true);
      // Each implementsEntity child is copied by name and adapter onto the join entity.
      for (ImplementsEntityNode implementsEntity : getImplementsEntities()) {
        joinEntityBuilder.withImplementsEntity(
            new ImplementsEntityNodeBuilder()
                .withName(implementsEntity.getName())
                .withAdapter(implementsEntity.getAdapter())
        );
      }
      EntityNode joinEntity = joinEntityBuilder.create();

      // The Owner key points back at the declaring entity, may not be null, and is not exportable.
      ForeignKeyNode ownerColumn =
          new ForeignKeyNodeBuilder()
              .withName(OWNER_PROPERTY_NAME)
              .withColumnName(OWNER_COLUMN_NAME)
              .withFKEntity(getOwnerEntityName())
              .withExportable(false)
              .withNullOK(false)
              .create();
      joinEntity.addChild(ownerColumn);

      // The ForeignEntity key points at the referenced entity and carries this node's
      // ignore-for-events setting. It starts as non-null, but the delegate stage may relax that.
      ForeignKeyNode linkColumn =
          new ForeignKeyNodeBuilder()
              .withName(TARGET_PROPERTY_NAME)
              .withColumnName(TARGET_COLUMN_NAME)
              .withFKEntity(getFKEntity())
              .withNullOK(false)
              .withIgnoreForEvents(isIgnoreForEvents())
              .create();
      joinEntity.addChild(linkColumn);

      // The customer-extension flag of this node is passed on to the generated entity source.
      return Collections.singleton(new InMemoryXMLSource("Auto-generated edgeForeignKey entity",
          joinEntity, XMLSourceType.DATAMODEL, isCustomerExtension()));
    }
  }

  private class EffDatedAndIndexGenerator implements MetadataGenerator {
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader) {
      String edgeTableEntityName = getEdgeTableEntityName();
      String fkEntityName = getFKEntity();

      if (edgeTableEntityName == null || fkEntityName == null) {
        return null;
      }

      // Reads back the join entity produced by JoinEntityGenerator under the same derived name;
      // the cast expects an EntityNode.
      EntityNode joinEntity = (EntityNode) entityLoader.getEntity(edgeTableEntityName);
      EntityNodeBase fkEntity = entityLoader.getEntity(fkEntityName);
      EntityNodeBase ownerEntity = entityLoader.getEntity(getOwnerEntityName());
      EntityTypeAttributes ownerType = ownerEntity.getRootEntity(entityLoader).getEntityType();
      EntityTypeAttributes fkType = fkEntity.getRootEntity(entityLoader).getEntityType();

      // The join entity becomes effective-dated only when the owner's root is effective-dated or
      // an effective-dated branch and the target's root is effective-dated too.
      boolean effDated = (ownerType.isEffDated() || ownerType.isEffDatedBranch()) && fkType.isEffDated();
      if (effDated) {
        // An effective-dated owner supplies its root's branch type; otherwise the owner is itself
        // the branch, so its own entity name is the branch type.
        String branchType = ownerType.isEffDated() ?
            ownerEntity.getRootEntity(entityLoader).getEffDatedBranchType() :
            ownerEntity.getEntityName();
        joinEntity.changeTypeToEffDated(branchType);
        // Effective-dated join rows may leave the target empty, so ForeignEntity is made nullable;
        // getTargetField throws if that field is missing.
        getTargetField(joinEntity).setAttributeValue(ForeignKeyNode.NULLOK, String.valueOf(true));
      }

      // When owner and target share a root entity, the target foreign key is marked as owner
      if (fkEntity.getRootEntity(entityLoader).equals(ownerEntity.getRootEntity(entityLoader))) {
        List<ForeignKeyNode> foreignKeyNodes = joinEntity.getForeignkeys();
        for (ForeignKeyNode foreignKeyNode : foreignKeyNodes) {
          if (foreignKeyNode.getName().equals(TARGET_PROPERTY_NAME)) {
            foreignKeyNode.setAttributeValue(ForeignKeyNode.OWNER,"true");
          }
        }
      }

      // Insertion order is kept, so indexes are emitted as u1, u2, u3.
      Set<XMLSource> sources = new LinkedHashSet<XMLSource>();
      // The edge table name is non-null here because the entity name derived from it was. As in
      // the entity name, the prefix is the text after the first underscore: "ab_widgetlink" gives
      // "widgetlink", so the indexes are "widgetlinku1", "widgetlinku2" and "widgetlinku3".
      final String indexPrefix = getEdgeTableName().substring(getEdgeTableName().indexOf("_") + 1);

      // Non-effective-dated join entities get three unique indexes: OwnerID alone, which allows
      // one row per owner, then OwnerID with ForeignEntityID in both orders so that lookups from
      // either side are covered.
      if (!effDated) {

        IndexNodeBuilder indexBuilder = new IndexNodeBuilder();
        IndexNode index = indexBuilder.withName(indexPrefix + "u1").withUnique(true)
            .withDesc("Unique index on owner column of edge table")
            .withIndexCol(new IndexColNodeBuilder().withName(OWNER_COLUMN_NAME).withKeyPosition(1))
            .create();
        sources.add(new InMemoryXMLSource("Auto-generated index on edgeForeignKey join entity", index, joinEntity, XMLSourceType.DATAMODEL));

        indexBuilder = new IndexNodeBuilder();
        index = indexBuilder.withName(indexPrefix + "u2").withUnique(true)
            .withDesc("Unique covering compound index on edge node columns of edge table")
            .withIndexCol(new IndexColNodeBuilder().withName(OWNER_COLUMN_NAME).withKeyPosition(1))
            .withIndexCol(new IndexColNodeBuilder().withName(TARGET_COLUMN_NAME).withKeyPosition(2))
            .create();
        sources.add(new InMemoryXMLSource("Auto-generated index on edgeForeignKey join entity", index, joinEntity, XMLSourceType.DATAMODEL));

        indexBuilder = new IndexNodeBuilder();
        index = indexBuilder.withName(indexPrefix + "u3").withUnique(true)
            .withDesc("Unique covering compound index on edge node columns of edge table")
            .withIndexCol(new IndexColNodeBuilder().withName(TARGET_COLUMN_NAME).withKeyPosition(1))
            .withIndexCol(new IndexColNodeBuilder().withName(OWNER_COLUMN_NAME).withKeyPosition(2))
            .create();
        sources.add(new InMemoryXMLSource("Auto-generated index on edgeForeignKey join entity", index, joinEntity, XMLSourceType.DATAMODEL));

      } else if (ownerType.isEffDatedBranch()) {

        IndexNodeBuilder indexBuilder = new IndexNodeBuilder();
        IndexNode index = indexBuilder.withName("fki" + indexPrefix)
            .withDesc("Generated backing index for column " + OWNER_COLUMN_NAME + " on edge table " + getEdgeTableName())
            .withIndexCol(new IndexColNodeBuilder().withName(OWNER_COLUMN_NAME).withKeyPosition(1))
            .create();
        sources.add(new InMemoryXMLSource("Auto-generated index on edgeForeignKey join entity", index, joinEntity, XMLSourceType.DATAMODEL));

      }

      return sources;
    }
  }

  /**
   * Searches only the fields declared directly on the join entity, matching the ForeignEntity
   * property name.
   */
  private FieldNodeBase getTargetField(EntityNode joinEntity) {
    for (FieldNodeBase field : joinEntity.getDeclaredFields()) {
      if (TARGET_PROPERTY_NAME.equals(field.getName())) {
        return field;
      }
    }
    throw new IllegalStateException("Join entity " + joinEntity.getEntityName() + " does not have expected field \"" +
        TARGET_PROPERTY_NAME + "\"");
  }

  private class JoinArrayGenerator implements MetadataGenerator {
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader) {
      // The array lives on this node's parent, holds the join entity's rows and links them through
      // the Owner key. It is not exportable and is treated as owned by the parent.
      ArrayNode array = (ArrayNode) new ArrayNodeBuilder()
          .withExportable(false)
          .withArrayEntity(getEdgeTableEntityName())
          .withName(getArrayPropertyName())
          .withOwner(true)
          .withIgnoreForEvents(isIgnoreForEvents())
              // No getters/setters are generated for this array.
          .withGetterScriptability(ScriptabilityType.doesNotExist)
          .withSetterScriptability(ScriptabilityType.doesNotExist)
          .withArrayField(OWNER_PROPERTY_NAME)
          .create();
      return Collections.singleton(new InMemoryXMLSource("Auto-generated edgeForeignKey array",
          array, (PLXMLNode) getParent(), XMLSourceType.DATAMODEL));
    }
  }
}
