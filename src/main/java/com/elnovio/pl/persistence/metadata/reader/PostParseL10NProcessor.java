/*
 * Finds every declared scalar column that carries a localization element and, for each one,
 * generates a separate localization entity plus an owned array on the original entity that links
 * to it. The generated entity is named owner_column_L10N and holds three fields: an Owner foreign
 * key back to the owning entity, a Language typekey, and a Value column that copies the localized
 * column's data type and parameters. The array's link association uses a typelist map keyed on
 * Language to expose Value. After creation, the generated entity's type is switched to effdated or
 * joinarray according to the owner's root entity type, and the fields for that type are added.
 */
package com.elnovio.pl.persistence.metadata.reader;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.FieldDeclarationType;
import com.elnovio.pl.persistence.metadata.ForeignKeyColumnData;
import com.elnovio.pl.persistence.metadata.Loadable;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.impl.ArrayDataImpl;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ColumnParameterData;
import com.elnovio.pl.persistence.metadata.impl.DelegateContainingEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityTypeEnum;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.LinkAssociationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SubtypeEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistMapDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PostParseL10NProcessor {
  /**
   * These are the fixed field names of each generated localization entity. processL10NEntity and
   * makeChangesForEffDatedOwner look fields up by these names, so they must match the names
   * addFieldsToLocalizationEntity creates.
   */
  private static final String OWNER_PROPERTY_NAME = "Owner";
  private static final String LANGUAGE_PROPERTY_NAME = "Language";
  private static final String VALUE_PROPERTY_NAME = "Value";
  private static final String LANGUAGETYPE_TYPELIST_NAME = "LanguageType";
  /**
   * Column Name yields the array Name_L10N_ARRAY on the owner, and the generated entity is named
   * Contact_Name_L10N for owner Contact.
   */
  private static final String ARRAY_PROPERTY_NAME_SUFFIX = "_L10N_ARRAY";
  private static final String ENTITY_NAME_SUFFIX = "L10N";
  private final WritableMetadataService _metadataService;


  public PostParseL10NProcessor(@NotNull WritableMetadataService metadataService) {
    _metadataService = metadataService;
  }

  public void processL10NElements() {
    for (EntityData entityData : _metadataService.getAllEntities()) {
      processL10NElements(entityData);
    }
  }

  public void processL10NElements(@NotNull EntityData entityData) {
    // Iterates over a copy, so that adding the generated array to this same entity inside the loop
    // cannot disturb the iteration.
    for (FieldData fieldData : ImmutableList.copyOf(entityData.getDeclaredFields())) {
      if (fieldData instanceof ScalarColumnDataImpl) {
        // we may need to add arrays and entities in this case
        if (((ScalarColumnDataImpl)fieldData).getLocalization() != null) {
          ScalarColumnDataImpl fieldWithLocalization = (ScalarColumnDataImpl)fieldData;
          // Assumes that any entity holding a localized scalar column is a BaseEntityDataImpl; any
          // other type fails this cast.
          addL10NEntityAndArray((BaseEntityDataImpl) entityData, fieldWithLocalization);
        }
      }
    }
  }

  /**
   * Order matters here. The name is written back to the localization element first, and the entity
   * is registered and filled before the owner's array is built. processL10NEntity runs last
   * because it reads the Owner and Value fields added earlier. The customer extension flag is
   * passed to every generated object.
   */
  private void addL10NEntityAndArray(@NotNull BaseEntityDataImpl entityWithL10NColumn, @NotNull ScalarColumnDataImpl columnWithL10NElement) {
    boolean isCustomerExtension  = columnWithL10NElement.getLocalization().isCustomerExtension();
    String localizationEntityName = getNameForEntityWithL10NColumn(entityWithL10NColumn, columnWithL10NElement);
    columnWithL10NElement.getLocalization().setLocalizationEntityName(localizationEntityName);
    EntityDataImpl localizationEntity = createLocalizationEntity(entityWithL10NColumn, columnWithL10NElement, localizationEntityName, isCustomerExtension);
    addFieldsToLocalizationEntity(localizationEntity, entityWithL10NColumn, columnWithL10NElement, isCustomerExtension);
    TypelistMapDataImpl typelistMapData = createTypelistMapData(columnWithL10NElement, isCustomerExtension);
    LinkAssociationDataImpl l10NAssociation = createL10NAssociation(typelistMapData, isCustomerExtension);
    entityWithL10NColumn.addField(createLocalizedElementArray(l10NAssociation, localizationEntity, columnWithL10NElement, isCustomerExtension));
    processL10NEntity(localizationEntity);
  }

  private void addFieldsToLocalizationEntity(@NotNull EntityDataImpl localizationEntity,
                                             @NotNull BaseEntityDataImpl entityWithLocalizationColumn,
                                             @NotNull ScalarColumnDataImpl columnWithL10NElement,
                                             boolean isCustomerExtension) {
    localizationEntity.addField(createFKToEntityWithL10NColumn(entityWithLocalizationColumn, isCustomerExtension));
    localizationEntity.addField( createLanguageTypekeyColumn(isCustomerExtension));
    localizationEntity.addField(createLocalizedValueColumn(columnWithL10NElement, isCustomerExtension));
    // Adds the l10ncontainer standard fields now; processL10NEntity later adds fields for the type
    // it finally assigns.
    new EntityTypeFieldAdder(_metadataService).addFieldsForType(localizationEntity, EntityTypeEnum.l10ncontainer, false, false);
  }

  @NotNull
  private EntityDataImpl createLocalizationEntity(@NotNull BaseEntityDataImpl entityWithL10NColumn,
                                                  @NotNull ScalarColumnDataImpl columnWithL10NElement,
                                                  @NotNull String localizationEntityName,
                                                  boolean isCustomerExtension) {
    EntityDataImpl localizationEntity = new EntityDataImpl(_metadataService);
    localizationEntity.setName(localizationEntityName);
    localizationEntity.setCustomerExtension(isCustomerExtension);
    // The generated entity is always cacheable and final, and it takes its table name from the
    // localization element.
    localizationEntity.setCacheable(true);
    localizationEntity.setFinal(true);
    localizationEntity.setTableName(columnWithL10NElement.getLocalization().getTableName());

    // Loadability is inherited only when the owner implements Loadable; otherwise the new entity
    // keeps its default.
    if (entityWithL10NColumn instanceof Loadable) {
      localizationEntity.setLoadable(((Loadable)entityWithL10NColumn).isLoadable());
    }

    // This type is provisional: processL10NEntity replaces it with effdated or joinarray.
    localizationEntity.setEntityType(EntityTypeEnum.l10ncontainer);
    // The Extractable and OverlapTable delegates are declared only when the localization element
    // asks for them.
    if (columnWithL10NElement.getLocalization().extractable()) {
      localizationEntity.addImplementsDelegateDeclaration("Extractable");
    }

    if (columnWithL10NElement.getLocalization().isOverlapTable()) {
      localizationEntity.addImplementsDelegateDeclaration("OverlapTable");
    }

    // If the owner of the localized field implements FrozenSetMember,
    // then the l10n entity must also implement it
    if ((entityWithL10NColumn instanceof DelegateContainingEntityDataImpl) && ((DelegateContainingEntityDataImpl)entityWithL10NColumn).implementsDelegate("FrozenSetMember")) {
      localizationEntity.addImplementsDelegateDeclaration("FrozenSetMember");
    }

    _metadataService.addEntity(localizationEntity);
    return localizationEntity;
  }

  @NotNull
  private ArrayDataImpl createLocalizedElementArray(
          @NotNull LinkAssociationDataImpl l10NAssociation,
          @NotNull EntityDataImpl localizationEntity,
          @NotNull ScalarColumnDataImpl columnWithL10NElement,
          boolean isCustomerExtension) {
    // The array is owned and internal-only and has no script getter or setter. Its element type is
    // referenced by the generated entity's name.
    ArrayDataImpl localizedElementArray = new ArrayDataImpl(_metadataService);
    localizedElementArray.setCustomerExtension(isCustomerExtension);
    localizedElementArray.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    localizedElementArray.setName(getLocalizationElementArrayName(columnWithL10NElement));
    localizedElementArray.setOwned(true);
    localizedElementArray.setGetterScriptability(ScriptabilityLevel.doesNotExist);
    localizedElementArray.setSetterScriptability(ScriptabilityLevel.doesNotExist);
    localizedElementArray.setElementTypeName(localizationEntity.getName());
    localizedElementArray.setLinkAssociation(l10NAssociation);
    return localizedElementArray;
  }

  @NotNull
  private LinkAssociationDataImpl createL10NAssociation(@NotNull TypelistMapDataImpl typelistMapData, boolean isCustomerExtension) {
    LinkAssociationDataImpl l10NAssociation = new LinkAssociationDataImpl();
    l10NAssociation.setCustomerExtension(isCustomerExtension);
    l10NAssociation.setHasGetter(true);
    l10NAssociation.setHasSetter(true);
    l10NAssociation.setValueField(VALUE_PROPERTY_NAME);
    l10NAssociation.setTypelistMap(typelistMapData);
    return l10NAssociation;
  }

  @NotNull
  private TypelistMapDataImpl createTypelistMapData(@NotNull ScalarColumnDataImpl columnWithL10NElement, boolean isCustomerExtension) {
    TypelistMapDataImpl typelistMapData = new TypelistMapDataImpl();
    typelistMapData.setCustomerExtension(isCustomerExtension);
    typelistMapData.setField(LANGUAGE_PROPERTY_NAME);
    // The prefix is the column name plus an underscore, for example Name_. The Language field
    // supplies the typelist key, and access goes through the named custom accessor class.
    typelistMapData.setPropertyPrefix(columnWithL10NElement.getName() + "_");
    typelistMapData.setCustomAccessor("com.elnovio.pl.system.locale.LocalizedPropertyAccessor");
    return typelistMapData;
  }

  @NotNull
  private ScalarColumnDataImpl createLocalizedValueColumn(@NotNull ScalarColumnDataImpl columnWithL10NElement, boolean isCustomerExtension) {
    ScalarColumnDataImpl localizedValueColumn = new ScalarColumnDataImpl();
    localizedValueColumn.setCustomerExtension(isCustomerExtension);
    localizedValueColumn.setGetterScriptability(ScriptabilityLevel.all);
    localizedValueColumn.setSetterScriptability(ScriptabilityLevel.all);
    localizedValueColumn.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    localizedValueColumn.setName(VALUE_PROPERTY_NAME);
    // Value stores the same kind of data as the localized column: its data type is reused and the
    // same column parameter objects are added. Value starts non-nullable; only
    // makeChangesForEffDatedOwner relaxes this.
    localizedValueColumn.setDataTypeName(columnWithL10NElement.getDataTypeName());
    localizedValueColumn.setNullable(false);
    for (ColumnParameterData columnParameter : columnWithL10NElement.getColumnParameters()) {
      localizedValueColumn.addColumnParameter(columnParameter);
    }
    return localizedValueColumn;
  }

  @NotNull
  private TypekeyColumnDataImpl createLanguageTypekeyColumn(boolean isCustomerExtension) {
    TypekeyColumnDataImpl languageTypekeyColumn = new TypekeyColumnDataImpl(_metadataService);
    languageTypekeyColumn.setCustomerExtension(isCustomerExtension);
    languageTypekeyColumn.setGetterScriptability(ScriptabilityLevel.all);
    languageTypekeyColumn.setSetterScriptability(ScriptabilityLevel.all);
    languageTypekeyColumn.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    languageTypekeyColumn.setName(LANGUAGE_PROPERTY_NAME);
    // Language is a non-nullable typekey into the LanguageType typelist.
    languageTypekeyColumn.setTypelistName(LANGUAGETYPE_TYPELIST_NAME);
    languageTypekeyColumn.setNullable(false);
    return languageTypekeyColumn;
  }

  @NotNull
  private ForeignKeyColumnDataImpl createFKToEntityWithL10NColumn(@NotNull BaseEntityDataImpl entityWithL10NColumn, boolean isCustomerExtension) {
    ForeignKeyColumnDataImpl fkToEntityWithL10NColumn = new ForeignKeyColumnDataImpl(_metadataService);
    fkToEntityWithL10NColumn.setCustomerExtension(isCustomerExtension);
    fkToEntityWithL10NColumn.setGetterScriptability(ScriptabilityLevel.all);
    fkToEntityWithL10NColumn.setSetterScriptability(ScriptabilityLevel.all);
    fkToEntityWithL10NColumn.setFieldDeclarationType(FieldDeclarationType.InternalOnly);
    // Owner targets the owning entity by name and is non-nullable; processL10NEntity reads it back
    // to decide the final entity type.
    fkToEntityWithL10NColumn.setTargetEntityName(entityWithL10NColumn.getName());
    fkToEntityWithL10NColumn.setName(OWNER_PROPERTY_NAME);
    fkToEntityWithL10NColumn.setNullable(false);
    return fkToEntityWithL10NColumn;
  }

  /**
   * This is package visible for test purposes only. It should not be invoked outside the class.
   * @param entityData the entity to process
   */
  @VisibleForTesting
  void processL10NEntity(@NotNull EntityDataImpl entityData) {
    // Requires the Owner foreign key added by createFKToEntityWithL10NColumn, so it must be called
    // after addFieldsToLocalizationEntity.
    ForeignKeyColumnData fkToOwner = (ForeignKeyColumnData) entityData.getField(OWNER_PROPERTY_NAME);
    // Uses the owner's root entity, so a subtype owner is judged by its root's entity type.
    BaseEntityDataImpl rootEntityOfOwner = ((BaseEntityDataImpl)fkToOwner.getTargetEntity()).getRootEntity();
    EntityTypeEnum entityType = rootEntityOfOwner.getEntityType();
    // An effdated or effdatedbranch owner makes the localization entity effdated, with a branch
    // type name; any other owner type makes it a joinarray.
    if (entityType.equals(EntityTypeEnum.effdated) || entityType.equals(EntityTypeEnum.effdatedbranch)) {
      String branchTypeName = getBranchTypeName(rootEntityOfOwner);
      makeChangesForEffDatedOwner(entityData, branchTypeName);
    } else {
      entityData.setEntityType(EntityTypeEnum.joinarray);
    }
    EntityTypeFieldAdder entityTypeFieldAdder = new EntityTypeFieldAdder(_metadataService);
    // Adds the standard fields for the final type, using the loadability copied from the owner in
    // createLocalizationEntity.
    entityTypeFieldAdder.addFieldsForType(entityData, entityData.getEntityType(), entityData.isLoadable(), false);
  }

  /**
   * This is package visible for test purposes only. It should not be invoked outside the class.
   */
  @VisibleForTesting
  static String getLocalizationElementArrayName(@NotNull EntityColumnDataImpl columnWithL10NElement) {
    return columnWithL10NElement.getName() + ARRAY_PROPERTY_NAME_SUFFIX;
  }

  private void makeChangesForEffDatedOwner(@NotNull EntityDataImpl entityData, @NotNull String branchTypeName) {
    // The branch type name may be null when getBranchTypeName finds no EntityDataImpl root; it is
    // stored as given.
    entityData.setEntityType(EntityTypeEnum.effdated);
    entityData.setEffDatedBranchTypeName(branchTypeName);
    // make value nullable for effdated owners
    ScalarColumnDataImpl valueField = (ScalarColumnDataImpl)entityData.getField(VALUE_PROPERTY_NAME);
    valueField.setNullable(true);
  }

  private static String getNameForEntityWithL10NColumn(@NotNull BaseEntityDataImpl entityWithL10NColumn, @NotNull EntityColumnDataImpl columnWithL10NElement) {
    return entityWithL10NColumn.getName() + "_" + columnWithL10NElement.getName() + "_" + ENTITY_NAME_SUFFIX;
  }

  @Nullable
  private String getBranchTypeName(@NotNull EntityData entityData) {
    // The root comes from the entity itself if it is an EntityDataImpl, or from the root of a
    // SubtypeEntityDataImpl; otherwise the result is null.
    EntityDataImpl rootType = null;
    if (entityData instanceof EntityDataImpl) {
      rootType = (EntityDataImpl)entityData;
    } else if (entityData instanceof SubtypeEntityDataImpl) {
      BaseEntityDataImpl subtypeRoot = ((SubtypeEntityDataImpl)entityData).getRootEntity();
      if (subtypeRoot instanceof EntityDataImpl) {
        rootType = (EntityDataImpl)subtypeRoot;
      }
    }

    // An effdated root gives its stored branch type name, and any other root gives its own name.
    // For example, an effdatedbranch root named PolicyPeriod gives PolicyPeriod.
    return rootType != null ? (rootType.getEntityType().equals(EntityTypeEnum.effdated) ? rootType.getEffDatedBranchTypeName() : rootType.getName()) : null;
  }

}
