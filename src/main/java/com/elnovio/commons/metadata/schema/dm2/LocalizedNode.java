/*
 * Represents a localization element nested under a column or column override, and generates the
 * metadata that stores one value per language. At the ENTITY stage it creates a joinarray entity
 * named Owner_Column_L10N with an Owner foreign key, a Language typekey and a Value column typed
 * with a placeholder. At the DELEGATE stage it copies table settings from the owner's root entity,
 * switches the join entity to effdated when the owner is, and adds an index. At the FIELD stage it
 * adds a hidden array on the owner that points at the join entity.
 * updateLocalizationEntityValueColumn later replaces the placeholder type with the localized
 * column's real type.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.EntityLoader;
import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.loader2.ExtensionAware;
import com.elnovio.commons.metadata.internal.loader2.GeneratesMetadata;
import com.elnovio.commons.metadata.internal.loader2.InMemoryXMLSource;
import com.elnovio.commons.metadata.internal.loader2.MetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.loader2.Stage;
import com.elnovio.commons.metadata.internal.loader2.XMLSource;
import com.elnovio.commons.metadata.internal.loader2.XMLSourceType;
import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LocalizedNode extends PLXMLNode implements GeneratesMetadata, ExtensionAware {


  public static final XMLAttributeDeclaration<String> TABLE_NAME = XMLNodeMetadataBuilder.attribute("tableName", String.class).required().asSubType( "nmtoken" ).withDescription( "tableName - required table name of the localized data table for this column." ).build(); //NOI18N
  public static final XMLAttributeDeclaration<Boolean> UNIQUE = XMLNodeMetadataBuilder.attribute("unique", Boolean.class).withDefault("false").withDescription("unique [optional] If true, each localized value must be unique.").build(); //NOI18N
  public static final String OWNER_PROPERTY_NAME = "Owner";
  public static final String LANGUAGE_PROPERTY_NAME = "Language";
  public static final String VALUE_PROPERTY_NAME = "Value";
  /**
   * Appended to a column name to name the owner-side array; isLocalizationArray strips it off
   * again to recover the column name.
   */
  private static final String ARRAY_PROPERTY_NAME_SUFFIX = "_L10N_ARRAY";
  /**
   * Must be the last underscore-separated segment of a join entity name, which is how
   * isLocalizationJoinArrayEntity recognises one.
   */
  private static final String ENTITY_NAME_SUFFIX = "L10N";
  /**
   * The Value column keeps this type until updateLocalizationEntityValueColumn swaps in the real
   * column type.
   */
  private static final String VALUE_TYPE_PLACEHOLDER = "temp";

  public static final XMLChildListDeclaration<ImplementsEntityNode> IMPLEMENTS_ENTITIES = XMLNodeMetadataBuilder.childList("implementsEntity",ImplementsEntityNode.class).build();

  /**
   * Not backed by an XML attribute, so clone has to copy it by hand.
   */
  private boolean _extension;

  public static String getClassDescription()
  {
    return "=======================================================================";
  }

  @Override
  public LocalizedNode clone() {
    LocalizedNode clone = (LocalizedNode) super.clone();
    // Copied after super.clone so the cloned node keeps the customer-extension flag.
    clone._extension = _extension;

    return clone;
  }

  @Override
  public String getDefaultElementName()
  {
    return "localization";
  }

  // Attributes
  public String getTableName()
  {
    return getAttributeValue(TABLE_NAME);
  }

  public boolean isUnique()
  {
    // The declared default is "false", and any non-"true" value also unboxes to false.
    return Boolean.valueOf(getAttributeValue(UNIQUE));
  }

  public static String makeL10NArrayName(String columnName) {
    return columnName + ARRAY_PROPERTY_NAME_SUFFIX;
  }

  @Override
  public void setCustomerExtension( boolean extension )
  {
    _extension = extension;
  }

  @Override
  public boolean isCustomerExtension()
  {
    return _extension;
  }

  private String getLocalizedEntityName() {
    // For example, owner Contact and column Name give "Contact_Name_L10N".
    // getLocalizationOwnerColumnName relies on this exact layout to split the name back apart.
    return getOwnerEntityName() + "_" + getColumnName() + "_" + ENTITY_NAME_SUFFIX;
  }

  /**
   * Walks up the ancestors, and the nearest entity or extension node wins. A node that is not
   * attached under either throws IllegalStateException, so generators must run only on attached
   * nodes.
   */
  private String getOwnerEntityName() {
    String ownerEntityName = null;
    PLXMLNode cursor = getParent();
    while(ownerEntityName == null && cursor != null) {
      if (cursor instanceof EntityNodeBase) {
        ownerEntityName = ((EntityNodeBase) cursor).getEntityName();
      } else if (cursor instanceof ExtensionNodeBase) {
        ownerEntityName = ((ExtensionNodeBase) cursor).getEntityName();
      }
      cursor = cursor.getParent();
    }

    if (ownerEntityName == null) {
      throw new IllegalStateException("Could not determine owner for localization of field \""
              + getColumnName() + "\" (" + getClass().getName() + ")");
    }

    return ownerEntityName;
  }

  /**
   * Same ancestor walk as the owner lookup, but it stops at the nearest column or column override
   * and throws if it finds none.
   */
  private String getColumnName() {
    String columnName = null;
    PLXMLNode cursor = getParent();
    while(columnName == null && cursor != null) {
      if (cursor instanceof ColumnNode) {
        columnName = ((ColumnNode) cursor).getName();
      } else if (cursor instanceof ColumnOverrideNode) {
        columnName = ((ColumnOverrideNode) cursor).getName();
      }
      cursor = cursor.getParent();
    }

    if (columnName == null) {
      throw new IllegalStateException("Could not column name for localization (" + getClass().getName() + ")");
    }
    return columnName;
  }

  @Override
  public MetadataGenerator getGeneratorForStage(Stage stage) {
    // Each generator is created on demand. Every other stage gets null.
    switch (stage) {
      case ENTITY:
        return new L10NJoinEntityGenerator();
      case DELEGATE:
        return new L10NJoinEntityUpdater();
      case FIELD:
        return new L10NArrayGenerator();
      default:
        return null;
    }
  }

  /**
   * checks whether passed in array is on same container as localized column
   * @param array array
   * @return true if field is in same localization container
   */
  //todo: shouldn't this be also linked to the localization join table
  static public boolean isLocalizationArray(ArrayNode array) {
    // For example, "Name_L10N_ARRAY" yields "Name". The result is true only if the array's owner
    // declares a ColumnNode called Name that has a localization child. Names without the suffix
    // return false at once.
    String arrayName = array.getName();
    if (arrayName.endsWith(ARRAY_PROPERTY_NAME_SUFFIX)) {
      String columnName = arrayName.substring(0, arrayName.length() - ARRAY_PROPERTY_NAME_SUFFIX.length());
      for (FieldNodeBase fieldNode : array.getOwner().getDeclaredFields()) {
        if (fieldNode instanceof ColumnNode &&
          ((ColumnNode) fieldNode).getLocalization() != null && columnName.equals(fieldNode.getName()))
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * If the given entity is a localization join entity, replaces the placeholder type of its Value
   * column with the type (and params) of the localized column on the owner entity.
   */
  static public void updateLocalizationEntityValueColumn( EntityNode entity) {
    // The entity is recognised purely by its name shape. The owner entity is then found through
    // the entity's Owner foreign key.
    if (isLocalizationJoinArrayEntity(entity)) {
      EntityNodeBase owner = MetadataLoader.getInstance().getEntity(getLocalizationOwnerEntityName(entity));
      if (owner != null) {
        FieldNodeBase field = getDeclaredField(owner, getLocalizationOwnerColumnName(entity));
        if ( field instanceof ColumnNode) {
          ColumnNode column = (ColumnNode) field;
          if (column.getLocalization() != null) {
            //ok, we have a valid entity, we're supposed to be there. Fix the Value column (which should have a temp type
            ColumnNode valueColumn = (ColumnNode) getDeclaredField(entity, VALUE_PROPERTY_NAME);
            // Only a Value column still holding the placeholder is changed. A second call finds
            // the real type already set and skips the loop, so parameters are not added twice.
            if ( VALUE_TYPE_PLACEHOLDER.equals(valueColumn.getType())) {
              valueColumn.setAttributeValue(ColumnNode.TYPE, column.getType());
              for (ColumnParamNode columnParam : column.getParams()) {
                // Parameters are cloned so the owner's column keeps its own child nodes.
                valueColumn.addChild((PLXMLNode) columnParam.clone());
              }

            }
          }
        }
      }
    }
  }

  private static boolean isLocalizationJoinArrayEntity(EntityNode entity) {
    // "Contact_Name_L10N" splits into three parts ending in L10N and matches. "Foo_L10N" has only
    // two parts and does not.
    String[] nameParts = entity.getEntityName().split("_");
    return nameParts.length >= 3 && ENTITY_NAME_SUFFIX.equals(nameParts[nameParts.length - 1]);
  }

  private static String getLocalizationOwnerColumnName( EntityNode entity ) {
    String ownerName = getLocalizationOwnerEntityName(entity);
    // For "Contact_Name_L10N" with owner "Contact", this takes substring(8, 17 - 5 = 12), giving
    // "Name". Column names that contain underscores survive, because the slice is based on the
    // owner name's length rather than on splitting.
    return entity.getEntityName().substring(ownerName.length() + 1, entity
            .getEntityName().length() - (ENTITY_NAME_SUFFIX.length() + 1));
  }

  private static String getLocalizationOwnerEntityName( EntityNode entity ) {
    FieldNodeBase ownerField = entity.getField(OWNER_PROPERTY_NAME);
    // The cast assumes Owner is a ForeignKeyNode, which holds for join entities built by
    // L10NJoinEntityGenerator.
    return(( ForeignKeyNode) ownerField).getFKEntity();
  }


  private class L10NJoinEntityGenerator implements MetadataGenerator {
    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader) {
      List<XMLSource> result = new ArrayList<XMLSource>();

      // Create the join entity schema.
      EntityNodeBuilder joinEntityBuilder = new EntityNodeBuilder()
              .withTable(getTableName())
              .withEntity(getLocalizedEntityName())
              .withType(InternalEntityType.joinarray)
              .withPlatform(false); // isPlatform inherits all of its table settings from the owner entity
      // Each implementsEntity child is copied onto the join entity by name only.
      for (ImplementsEntityNode implementsEntity : getImplementsEntities()) {
        joinEntityBuilder.withImplementsEntity(new ImplementsEntityNodeBuilder()
                .withName(implementsEntity.getName()));
      }
      EntityNode joinEntity = joinEntityBuilder.create();

      // Add Owner, Language, and Value fields
      ForeignKeyNode ownerColumn = new ForeignKeyNodeBuilder()
              .withName(OWNER_PROPERTY_NAME)
              .withColumnName(OWNER_PROPERTY_NAME)
              .withFKEntity(getOwnerEntityName())
              .withExportable(false)
              .withNullOK(false)
              .create();
      // Owner is non-nullable and non-exportable, and it names the same column so the owner-side
      // array can join on it.
      joinEntity.addChild(ownerColumn);

      // UNDONE: should language really be non-nullable?  If it is, how to we cope when the user doesn't
      // turn on anything other than English?  Doesn't that mean that we have to always use a join to get
      // the message when I18n mode isn't turned on?
      TypekeyNode language = new TypekeyNodeBuilder()
              .withName(LANGUAGE_PROPERTY_NAME)
              .withTypelist("LanguageType")
              .withNullOK(false)
              .create();
      joinEntity.addChild(language);
      // The type on Value is a temporary placeholder as we don't know yet what the type will be.
      ColumnNodeBuilder valueColumnBuilder = new ColumnNodeBuilder()
              .withName(VALUE_PROPERTY_NAME)
              .withNullOK(false)
              .withType(VALUE_TYPE_PLACEHOLDER);
      joinEntity.addChild(valueColumnBuilder.create());

      // The generated entity carries this node's customer-extension flag.
      result.add(new InMemoryXMLSource( "Auto-generated L10N entity", joinEntity, XMLSourceType.DATAMODEL, isCustomerExtension()));

      return result;
    }
  }

  private class L10NJoinEntityUpdater implements MetadataGenerator {

    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader) {
      // Both names must resolve in the loader. The join entity must already exist there, and the
      // cast assumes it is an EntityNode.
      EntityNode joinEntity = (EntityNode) entityLoader.getEntity(getLocalizedEntityName());
      EntityNodeBase ownerEntity = entityLoader.getEntity(getOwnerEntityName());

      // Loadable and staging settings come from the owner's root entity, so a subtype's
      // localization follows its root. Platform is taken from the owner itself, and it is false
      // when the owner is not an EntityNode.
      joinEntity.setAttributeValue(EntityNode.LOADABLE, String.valueOf(ownerEntity.getRootEntity(entityLoader).isLoadable()));
      joinEntity.setAttributeValue(EntityNode.OVERWRITTEN_IN_STAGING_TABLE, String.valueOf(ownerEntity.getRootEntity(entityLoader).isOverwrittenInStagingTable()));
      joinEntity.setAttributeValue(EntityNode.PLATFORM, String.valueOf(ownerEntity instanceof EntityNode && ((EntityNode)ownerEntity).isPlatform()));

      EntityTypeAttributes ownerType = ownerEntity.getRootEntity(entityLoader).getEntityType();
      boolean effDated = ownerType.isEffDated() || ownerType.isEffDatedBranch();
      if (effDated) {
        // An effdated owner contributes its root's branch type, while an effdated-branch owner
        // uses its own entity name as the branch type.
        String branchType = ownerType.isEffDated() ?
                ownerEntity.getRootEntity(entityLoader).getEffDatedBranchType() : ownerEntity.getEntityName();
        joinEntity.changeTypeToEffDated(branchType);

        // In the effdated case the Value column is made nullable.
        getDeclaredField(joinEntity, VALUE_PROPERTY_NAME).setAttributeValue(ForeignKeyNode.NULLOK, String.valueOf(true));
      }

      Set<XMLSource> result = new LinkedHashSet<XMLSource>();

      // Non-effdated owners get a unique index on (Owner, Language), named after the table with
      // "u1" appended. Effdated-branch owners get a non-unique Owner index named "fki" plus the
      // table name. Plain effdated owners get no index, and the result is empty.
      if (!effDated) {
        IndexNode index = new IndexNodeBuilder()
                .withName(getTableName() + "u1")
                .withUnique(true)
                .withDesc("Unique index on owner column of edge table")
                .withIndexCol(new IndexColNodeBuilder().withName(OWNER_PROPERTY_NAME).withKeyPosition(1))
                .withIndexCol(new IndexColNodeBuilder().withName(LANGUAGE_PROPERTY_NAME).withKeyPosition(2))
                .create();

        result.add(new InMemoryXMLSource("Auto-generated index on localization entity", index, joinEntity, XMLSourceType.DATAMODEL));
      } else if (ownerType.isEffDatedBranch()) {
        IndexNodeBuilder indexBuilder = new IndexNodeBuilder();

          IndexNode index = indexBuilder
                  .withName("fki" + getTableName())
                  .withDesc("Generated backing index for column Owner on localization table " + getTableName())
                  .withIndexCol(new IndexColNodeBuilder().withName(OWNER_PROPERTY_NAME).withKeyPosition(1))
                  .create();

          result.add(new InMemoryXMLSource( "Auto-generated index on localization entity", index, joinEntity, XMLSourceType.DATAMODEL));
      }

      return result;
    }
  }

  /**
   * Searches only the entity's declared fields, matching names case-insensitively. It returns null
   * when nothing matches.
   */
  private static FieldNodeBase getDeclaredField(EntityNodeBase entity, String fieldName) {
    for (FieldNodeBase fieldNode : entity.getDeclaredFields()) {
      if (fieldName.equalsIgnoreCase(fieldNode.getName())) {
        return fieldNode;
      }
    }
    return null;
  }

  private class L10NArrayGenerator implements MetadataGenerator {

    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader) {
      EntityNodeBase ownerEntity = entityLoader.getEntity(getOwnerEntityName());

      // The array is owned by the owner entity, not exportable, and has no script getter or
      // setter. It joins through the join entity's Owner field.
      ArrayNodeBuilder arrayBuilder = new ArrayNodeBuilder()
              .withExportable(false)
              .withArrayEntity(getLocalizedEntityName())
              .withName(makeL10NArrayName(getColumnName()))
              .withOwner(true)
              .withGetterScriptability(ScriptabilityType.doesNotExist)
              .withSetterScriptability(ScriptabilityType.doesNotExist);
      ArrayNode array = arrayBuilder
              .withArrayField("Owner")
              .create();
      LinkAssociationNode linkAssNode = new LinkAssociationNode();
      // The link association exposes each element's Value field and allows it to be set.
      linkAssNode.setAttributeValue(LinkAssociationNode.HAS_SETTER, Boolean.TRUE.toString());
      linkAssNode.setAttributeValue(LinkAssociationNode.VALUE_FIELD, VALUE_PROPERTY_NAME);
      array.addChild(linkAssNode);

      TypelistMapNode associatedTypelist = new TypelistMapNode();

      associatedTypelist.setAttributeValue(TypelistMapNode.FIELD, LANGUAGE_PROPERTY_NAME);

      // Elements are keyed by the Language typekey, and generated properties are prefixed with the
      // column name, such as "Name_". The named custom accessor class handles access.
      associatedTypelist.setPropertyPrefix(getColumnName() + "_");
      associatedTypelist.setAttributeValue(TypelistMapNode.CUSTOM_ACCESSOR, "com.elnovio.pl.system.locale.LocalizedPropertyAccessor");

      linkAssNode.addChild(associatedTypelist);

      // The array is attached to the owner entity, not to this localization node.
      return Collections.singleton(new InMemoryXMLSource( "Auto-generated L10N array", array, ownerEntity, XMLSourceType.DATAMODEL));
    }
  }


  public List<ImplementsEntityNode> getImplementsEntities()
  {
    return getChildList(IMPLEMENTS_ENTITIES);
  }

}
