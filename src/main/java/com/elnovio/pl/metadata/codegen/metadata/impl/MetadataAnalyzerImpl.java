/*
 * Turns the raw persistence metadata held by the writable metadata service into the code
 * generator's models of entities, typelists and data types, and uses the metadata index to resolve
 * canonical names. Each public getter looks in its own per-instance cache first and builds the
 * model only on a miss. Entity building calls back into getEntity for supertypes, delegates,
 * auxiliary entities and any entity whose field types must be resolved, so one request can build a
 * whole graph of entities. A set of names currently being built turns a reference loop into a
 * MetadataException instead of endless recursion. Derived field types, such as search
 * denormalizations, view entity paths and array association keys, are found by resolving field
 * names on entities that have already been built, through getFieldType.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import static com.google.common.base.Strings.nullToEmpty;
import static java.lang.String.format;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;
import com.elnovio.pl.metadata.codegen.index.MetadataIndex;
import com.elnovio.pl.metadata.codegen.metadata.Array;
import com.elnovio.pl.metadata.codegen.metadata.ArrayAssociation;
import com.elnovio.pl.metadata.codegen.metadata.ArrayAssociationKeyType;
import com.elnovio.pl.metadata.codegen.metadata.ArrayAssociationType;
import com.elnovio.pl.metadata.codegen.metadata.BaseEntityType;
import com.elnovio.pl.metadata.codegen.metadata.Column;
import com.elnovio.pl.metadata.codegen.metadata.DataType;
import com.elnovio.pl.metadata.codegen.metadata.Entity;
import com.elnovio.pl.metadata.codegen.metadata.Field;
import com.elnovio.pl.metadata.codegen.metadata.ImplementedInterface;
import com.elnovio.pl.metadata.codegen.metadata.Link;
import com.elnovio.pl.metadata.codegen.metadata.MetadataAnalyzer;
import com.elnovio.pl.metadata.codegen.metadata.MetadataException;
import com.elnovio.pl.metadata.codegen.metadata.MonetaryAmount;
import com.elnovio.pl.metadata.codegen.metadata.TypeCode;
import com.elnovio.pl.metadata.codegen.metadata.TypekeyField;
import com.elnovio.pl.metadata.codegen.metadata.Typelist;
import com.elnovio.pl.metadata.codegen.metadata.Visibility;
import com.elnovio.pl.metadata.codegen.util.CaseInsensitiveMap;
import com.elnovio.pl.metadata.codegen.util.CaseInsensitiveSet;
import com.elnovio.pl.persistence.metadata.ArrayData;
import com.elnovio.pl.persistence.metadata.ComputedColumnData;
import com.elnovio.pl.persistence.metadata.ComputedTypekeyColumnData;
import com.elnovio.pl.persistence.metadata.DelegateData;
import com.elnovio.pl.persistence.metadata.EdgeForeignKeyData;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.EntityOrDelegateData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.ForeignKeyColumnData;
import com.elnovio.pl.persistence.metadata.MetadataConstants;
import com.elnovio.pl.persistence.metadata.MonetaryAmountData;
import com.elnovio.pl.persistence.metadata.OneToOneData;
import com.elnovio.pl.persistence.metadata.ScalarColumnData;
import com.elnovio.pl.persistence.metadata.ScriptabilityLevel;
import com.elnovio.pl.persistence.metadata.SearchDenormColumnData;
import com.elnovio.pl.persistence.metadata.SearchDenormData;
import com.elnovio.pl.persistence.metadata.SearchDenormTypekeyData;
import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.TypekeyColumnData;
import com.elnovio.pl.persistence.metadata.TypelistData;
import com.elnovio.pl.persistence.metadata.ViewColumnData;
import com.elnovio.pl.persistence.metadata.ViewEntityData;
import com.elnovio.pl.persistence.metadata.ViewEntityFieldData;
import com.elnovio.pl.persistence.metadata.ViewEntityNameData;
import com.elnovio.pl.persistence.metadata.ViewForeignKeyColumnData;
import com.elnovio.pl.persistence.metadata.ViewTypekeyData;
import com.elnovio.pl.persistence.metadata.impl.ArrayAssociationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ArrayDataImpl;
import com.elnovio.pl.persistence.metadata.impl.AssociationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.AssociationMapDataImpl;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ConstantMapDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateContainingEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EdgeForeignKeyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityTypeEnum;
import com.elnovio.pl.persistence.metadata.impl.EventDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EventsDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ImplementsEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ImplementsInterfaceDataImpl;
import com.elnovio.pl.persistence.metadata.impl.LinkAssociationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.LocalizationDataImpl;
import com.elnovio.pl.persistence.metadata.impl.OneToOneDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PropertyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SearchDenormTypekeyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.SubtypeMapDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypecodeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypefilterDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistMapDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ViewEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableFullDescriptionable;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.impl.datatype.DataTypeDefinition;
import com.elnovio.pl.persistence.metadata.impl.datatype.DataTypeParameterDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance keeps its caches for its whole life, so every model it returns is built at most
 * once per requested name, unless the build throws.
 */
public class MetadataAnalyzerImpl implements MetadataAnalyzer {
  /**
   * Field names that each base entity type supplies itself. buildEntity drops any declared field
   * whose name is in the set for the entity's base type, so those fields are not emitted twice. A
   * type with no entry, such as NONKEYABLE, gets an empty collection from the multimap, so nothing
   * is dropped for it.
   */
  private static final Multimap<BaseEntityType, String> BASE_FIELD_NAMES;
  private static final String DELEGATE_EDITABLE = "Editable";
  private static final String DELEGATE_EFF_DATED = "EffDated";
  private static final String DELEGATE_EFF_DATED_BRANCH = "EffDatedBranch";
  private static final String DELEGATE_EFF_DATED_CONTAINER = "EffDatedContainer";
  private static final String DELEGATE_KEYABLE_BEAN = "KeyableBean";
  private static final String DELEGATE_RETIREABLE = "Retireable";
  private static final String DELEGATE_VERSIONABLE = "Versionable";
  /**
   * Maps each base entity type to the delegate that root entities of that type implement, and that
   * delegates name as their required type. JOINARRAY shares the Versionable delegate. NONKEYABLE
   * has no entry, so a lookup for it returns null.
   */
  private static final ImmutableMap<BaseEntityType, String> DELEGATE_NAMES_BY_TYPE;

  static {
    // Each type's names are built by copying the set of the type below it and then adding the
    // type's own names. The statements must therefore run in this order, because a copy taken
    // before its source key is filled would miss names. As a set multimap, it stores a repeated
    // name only once per key.
    final Multimap<BaseEntityType, String> baseFieldNames = HashMultimap.create();
    baseFieldNames.putAll(BaseEntityType.KEYABLE, Arrays.asList("ID", "PublicID"));
    baseFieldNames.putAll(BaseEntityType.VERSIONABLE, baseFieldNames.get(BaseEntityType.KEYABLE));
    baseFieldNames.put(BaseEntityType.VERSIONABLE, "BeanVersion");
    // JOINARRAY gets exactly the versionable names: ID, PublicID and BeanVersion.
    baseFieldNames.putAll(BaseEntityType.JOINARRAY, baseFieldNames.get(BaseEntityType.VERSIONABLE));
    baseFieldNames.putAll(BaseEntityType.EDITABLE, baseFieldNames.get(BaseEntityType.VERSIONABLE));
    // EDITABLE ends up with seven names: the three versionable ones plus CreateTime, CreateUser,
    // UpdateTime and UpdateUser.
    baseFieldNames.putAll(BaseEntityType.EDITABLE, Arrays.asList("CreateTime", "CreateUser", "UpdateTime", "UpdateUser"));
    baseFieldNames.putAll(BaseEntityType.RETIREABLE, baseFieldNames.get(BaseEntityType.EDITABLE));
    baseFieldNames.put(BaseEntityType.RETIREABLE, "RetiredValue");
    baseFieldNames.putAll(BaseEntityType.EFFDATED, baseFieldNames.get(BaseEntityType.EDITABLE));
    baseFieldNames.putAll(BaseEntityType.EFFDATED, Arrays.asList("ChangeType", "EffectiveDate", "ExpirationDate"));
    // EFFDATEDBRANCH builds on the RETIREABLE set, not the EFFDATED one, so it does not get
    // ChangeType, EffectiveDate or ExpirationDate.
    baseFieldNames.putAll(BaseEntityType.EFFDATEDBRANCH, baseFieldNames.get(BaseEntityType.RETIREABLE));
    baseFieldNames.putAll(
        BaseEntityType.EFFDATEDBRANCH,
        Arrays.asList(
            "Locked",
            "TemporaryBranch",
            "FuturePeriods",
            "Preempted",
            "PeriodStart",
            "PeriodEnd",
            "AllowGapsBefore",
            "CancellationDate",
            "BasedOnDate",
            "EditEffectiveDate",
            "ModelNumber",
            "ModelDate",
            "ModelNumberIndex",
            "MostRecentModel",
            "MostRecentModelIndex"
        )
    );
    // EFFDATEDCONTAINER adds nothing of its own beyond the retireable names.
    baseFieldNames.putAll(BaseEntityType.EFFDATEDCONTAINER, baseFieldNames.get(BaseEntityType.RETIREABLE));

    // The multimap is filled only in this block; every later use of it only reads it.
    BASE_FIELD_NAMES = baseFieldNames;

    DELEGATE_NAMES_BY_TYPE = ImmutableMap.<BaseEntityType, String>builder()
        .put(BaseEntityType.EDITABLE, DELEGATE_EDITABLE)
        .put(BaseEntityType.EFFDATED, DELEGATE_EFF_DATED)
        .put(BaseEntityType.EFFDATEDBRANCH, DELEGATE_EFF_DATED_BRANCH)
        .put(BaseEntityType.EFFDATEDCONTAINER, DELEGATE_EFF_DATED_CONTAINER)
        .put(BaseEntityType.JOINARRAY, DELEGATE_VERSIONABLE)
        .put(BaseEntityType.KEYABLE, DELEGATE_KEYABLE_BEAN)
        .put(BaseEntityType.RETIREABLE, DELEGATE_RETIREABLE)
        .put(BaseEntityType.VERSIONABLE, DELEGATE_VERSIONABLE)
        .build();
  }

  /**
   * Built entities, keyed by the name they were requested under. An entry is added only after a
   * build finishes without an exception.
   */
  private final CaseInsensitiveMap<Entity> _entities = new CaseInsensitiveMap<Entity>();
  /**
   * Typelists built by getTypelist, keyed by the requested name.
   */
  private final CaseInsensitiveMap<Typelist> _typelists = new CaseInsensitiveMap<Typelist>();
  /**
   * Data types built by getDataType, keyed by the requested name rather than by the definition's
   * own type name.
   */
  private final CaseInsensitiveMap<DataType> _dataTypes = new CaseInsensitiveMap<DataType>();
  /**
   * Names whose build is in progress on the current call chain. getEntity adds a name before
   * building and removes it in a finally block, so a request for a name that is already in the set
   * means a reference loop.
   */
  private final CaseInsensitiveSet _entitiesBeingBuilt = new CaseInsensitiveSet();

  @NotNull
  private final MetadataIndex _metadataIndex;
  @NotNull
  private final WritableMetadataService _metadataService;

  /**
   * Both collaborators are kept for the instance's lifetime, and nothing is read from them until a
   * getter is called.
   */
  public MetadataAnalyzerImpl(@NotNull MetadataIndex metadataIndex, @NotNull WritableMetadataService metadataService) {
    _metadataIndex = metadataIndex;
    _metadataService = metadataService;
  }

  @NotNull
  @Override
  public Entity getEntity(@NotNull String entityName) {
    Entity entity = _entities.get(entityName);
    if (entity != null) {
      return entity;
    }

    // add returns false when the name is already being built. For example, A has supertype B and B
    // has supertype A: building A calls getEntity for B, which calls getEntity for A while A is
    // still in the set, and this throws with both names listed.
    if (!_entitiesBeingBuilt.add(entityName)) {
      throw new MetadataException(
          format(
              "Cycle detected while attempting to build entity \"%s\". Entities being built: \"%s\"",
              entityName,
              _entitiesBeingBuilt
          )
      );
    }
    // The finally block removes the name even when the build throws, so one failure does not make
    // later requests for the same name report a false cycle.
    try {
      entity = buildEntityOrDelegate(entityName);
    } finally {
      _entitiesBeingBuilt.remove(entityName);
    }

    // Because the entity is cached only after its build, a recursive request made during the build
    // never sees a half-built entity; it hits the cycle check instead.
    _entities.put(entityName, entity);
    return entity;
  }

  @NotNull
  private Entity buildEntityOrDelegate(@NotNull String entityName) {
    final EntityData entityData = _metadataService.getEntity(entityName);
    if (entityData != null) {
      return buildEntity(entityData);
    }

    final DelegateData delegateData = _metadataService.getDelegate(entityName);
    if (delegateData != null) {
      return buildDelegate(delegateData);
    }

    throw new MetadataException(format("Could not find an entity named \"%s\"", entityName));
  }

  @NotNull
  private Entity buildEntity(@NotNull EntityData entityData) {
    final String entityName = entityData.getName();

    final EntityImpl.Builder builder = new EntityImpl.Builder()
        .withName(entityName)
        .withBasisMetadata(entityData)
        .withExtensions(_metadataService.getEntityExtensions(entityName));

    // The supertype is built first, recursively, so a supertype loop ends in the cycle error from
    // getEntity.
    final String supertypeName = ((BaseEntityDataImpl) entityData).getSupertypeName();
    if (supertypeName != null) {
      builder.withSupertype(getEntity(supertypeName));
    }

    if (entityData instanceof PersistentEntityDataImpl) {
      builder.withEffDatedBranchType(((PersistentEntityDataImpl) entityData).getEffDatedBranchTypeName());
    }

    // For example, a persistent entity of type editable gives EDITABLE, a non-persistent view
    // entity gives KEYABLE, and any other non-persistent entity gives VERSIONABLE.
    final BaseEntityType baseEntityType = toBaseEntityType(getEffectiveEntityType(entityData));
    builder.withBaseType(baseEntityType);

    // Only root entities get the base-type delegate attached here; an entity with a supertype gets
    // none at this step. NONKEYABLE has no delegate name, so nothing is attached for it.
    if (supertypeName == null) {
      final String baseDelegateName = DELEGATE_NAMES_BY_TYPE.get(baseEntityType);
      if (baseDelegateName != null) {
        builder.withDeclaredImplementedDelegate(getEntity(baseDelegateName));
      }
    }

    if (entityData instanceof DelegateContainingEntityDataImpl) {
      // Each delegate that is declared explicitly is built through getEntity, and a delegate that
      // implements this entity back would surface as a cycle.
      for (ImplementsEntityDataImpl declaredImplementedDelegate : ((DelegateContainingEntityDataImpl) entityData).getImplementsDelegateDeclarations()) {
        builder.withDeclaredImplementedDelegate(getEntity(declaredImplementedDelegate.getDelegateName()));
      }
    }

    // Skip fields that are already defined by the base entity type
    for (FieldData fieldData : entityData.getDeclaredFields()) {
      // The match compares the exact name string. For an editable entity, a declared CreateUser is
      // dropped, while a field whose name differs from it in case is kept.
      if (!isDefinedByBaseEntityType(fieldData, baseEntityType)) {
        builder.withDeclaredField(buildField(entityData, fieldData));
      }
    }

    // Add columns that are marked internalOnly
    for (FieldData fieldData : ((BaseEntityDataImpl) entityData).getDeclaredInternalOnlyFields()) {
      // Internal-only fields go through the same base-type filter and field builder as the
      // declared fields above.
      if (!isDefinedByBaseEntityType(fieldData, baseEntityType)) {
        builder.withDeclaredField(buildField(entityData, fieldData));
      }
    }

    // Interfaces are copied as an interface name, an implementation name and a declaration
    // location; no further interface metadata is looked up.
    for (ImplementsInterfaceDataImpl implementsInterfaceData : ((BaseEntityDataImpl) entityData).getImplementedInterfaces()) {
      builder.withDeclaredImplementedInterface(buildImplementedInterface(implementsInterfaceData));
    }

    if (entityData instanceof PersistentEntityDataImpl) {
      final EventsDataImpl eventsData = ((PersistentEntityDataImpl) entityData).getEvents();
      // Events are added only when the entity has an events element. The entity then gets its
      // declared event names, one event per predefined suffix formed by appending that suffix to
      // the entity name, and the EventAware delegate.
      if (eventsData != null) {
        for (EventDataImpl eventData : eventsData.getEvents()) {
          builder.withEvent(eventData.getName());
        }

        for (String preDefinedEvent : MetadataConstants.PRE_DEFINED_EVENTS) {
          builder.withEvent(entityName + preDefinedEvent);
        }

        builder.withDeclaredImplementedDelegate(getEntity("EventAware"));
      }
    }

    if (entityData.isAbstract()) {
      builder.asAbstract();
    }

    // Persistent entities take their constructor visibility from their scriptability setting. A
    // persistent entity with no setting, and every non-persistent entity, gets UNSPECIFIED.
    if (entityData instanceof PersistentEntityDataImpl) {
      builder.withConstructorVisibility(
          toVisibility(
              ((PersistentEntityDataImpl) entityData).getScriptability(),
              Visibility.UNSPECIFIED
          )
      );
    } else {
      builder.withConstructorVisibility(Visibility.UNSPECIFIED);
    }

    // An entity whose declaration location is marked generated is flagged as a system entity.
    if (entityData.getDeclLocation().isGenerated()) {
      builder.asSystemEntity();
    }

    // The full description is preferred, and the short description is used only when the full one
    // is null.
    String description = ((WritableFullDescriptionable) entityData).getFullDescription();
    if (description == null) {
      description = ((BaseEntityDataImpl) entityData).getDescription();
    }
    builder.withDescription(description);

    // A second pass over the declared fields collects auxiliary entities and builds them now: the
    // edge table entities of edge foreign keys and the localization entities of scalar columns.
    // This pass reads every declared field, including those the base-type filter dropped above.
    for (FieldData field : entityData.getDeclaredFields()) {
      if (field instanceof EdgeForeignKeyData) {
        final EdgeForeignKeyData edgeForeignKey = (EdgeForeignKeyData) field;
        final EntityData edgeTableEntity = edgeForeignKey.getEdgeForeignKeyEntity();
        if (edgeTableEntity != null) {
          builder.withAuxiliaryEntity(getEntity(edgeTableEntity.getName()));
        }
        // An edge foreign key never reaches the localization check below.
        continue;
      }

      if (field instanceof ScalarColumnData) {
        final ScalarColumnData column = (ScalarColumnData) field;
        final LocalizationDataImpl localization = ((ScalarColumnDataImpl) column).getLocalization();
        if (localization != null) {
          final String localizationEntity = localization.getLocalizationEntityName();
          if (localizationEntity != null) {
            builder.withAuxiliaryEntity(getEntity(localizationEntity));
          }
        }
      }
    }

    // Effectively dated containers also pull in their registry entity as an auxiliary entity.
    if (entityData instanceof EntityDataImpl) {
      if (((EntityDataImpl) entityData).getEntityType().isEffDatedContainer()) {
        builder.withAuxiliaryEntity(getEntity(((EntityDataImpl) entityData).getEffDatedRegistryEntityName()));
      }
    }
    return builder.build();
  }

  @NotNull
  private Entity buildDelegate(@NotNull DelegateData delegateData) {
    final String delegateName = delegateData.getName();

    final EntityImpl.Builder builder = new EntityImpl.Builder()
        .withName(delegateName)
        .withBasisMetadata(delegateData)
        .withExtensions(_metadataService.getEntityExtensions(delegateName));

    // Every declared field of a delegate is built; none is filtered against base field names.
    for (FieldData fieldData : delegateData.getDeclaredFields()) {
      builder.withDeclaredField(buildField(delegateData, fieldData));
    }

    for (ImplementsEntityDataImpl implementsDelegateDeclaration : ((DelegateDataImpl) delegateData).getImplementsDelegateDeclarations()) {
      builder.withDeclaredImplementedDelegate(getEntity(implementsDelegateDeclaration.getDelegateName()));
    }

    for (ImplementsInterfaceDataImpl implementsInterfaceData : ((DelegateDataImpl) delegateData).getImplementedInterfaces()) {
      builder.withDeclaredImplementedInterface(buildImplementedInterface(implementsInterfaceData));
    }

    builder.asDelegate();

    builder.withConstructorVisibility(
        toVisibility(
            ((DelegateDataImpl) delegateData).getScriptability(),
            Visibility.UNSPECIFIED
        )
    );

    // The required entity type is turned into a delegate name through the same map, so NONKEYABLE
    // gives null here.
    builder.withRequiresType(
        DELEGATE_NAMES_BY_TYPE.get(
            toBaseEntityType(
                ((DelegateDataImpl) delegateData).getRequiresType()
            )
        )
    );

    if (delegateData.getDeclLocation().isGenerated()) {
      builder.asSystemEntity();
    }

    // A delegate uses only its full description, with no fallback to a short one.
    builder.withDescription(((WritableFullDescriptionable) delegateData).getFullDescription());

    return builder.build();
  }

  private boolean isDefinedByBaseEntityType(@NotNull FieldData fieldData, @NotNull BaseEntityType baseEntityType) {
    // True when the field's name is one the base type already supplies; see the sets built in the
    // static block.
    return BASE_FIELD_NAMES.get(baseEntityType).contains(fieldData.getName());
  }

  @NotNull
  private EntityTypeEnum getEffectiveEntityType(@NotNull EntityData entityData) {
    // A persistent entity carries its own type. Only non-persistent entities fall through to the
    // two fixed choices below.
    if (entityData.isPersistent()) {
      return ((PersistentEntityDataImpl) entityData).getEntityType();
    }
    // View entities are treated as keyable
    if (entityData instanceof ViewEntityData) {
      return EntityTypeEnum.keyable;
    }
    // Other non-persistent entities are treated as versionable
    return EntityTypeEnum.versionable;
  }

  @NotNull
  private BaseEntityType toBaseEntityType(@NotNull EntityTypeEnum entityType) {
    switch (entityType) {
      case editable:
        return BaseEntityType.EDITABLE;
      case effdated:
        return BaseEntityType.EFFDATED;
      case effdatedbranch:
        return BaseEntityType.EFFDATEDBRANCH;
      case effdatedcontainer:
        return BaseEntityType.EFFDATEDCONTAINER;
      case joinarray:
        return BaseEntityType.JOINARRAY;
      case versionable:
        return BaseEntityType.VERSIONABLE;
      case keyable:
        return BaseEntityType.KEYABLE;
      case nonkeyable:
        return BaseEntityType.NONKEYABLE;
      case retireable:
        return BaseEntityType.RETIREABLE;
    }

    throw new AssertionError(entityType);
  }

  @NotNull
  private ImplementedInterface buildImplementedInterface(@NotNull ImplementsInterfaceDataImpl interfaceData) {
    return new ImplementedInterfaceImpl(interfaceData.getInterfaceName(), interfaceData.getImplementationName(), interfaceData.getDeclLocation());
  }

  @NotNull
  private Field buildField(@NotNull EntityOrDelegateData owner, @NotNull FieldData fieldData) {
    final Field result;
    if (fieldData instanceof ArrayData) {
      result = buildArray((ArrayData) fieldData);
    } else if (fieldData instanceof ScalarColumnData) {
      result = buildColumn((ScalarColumnData) fieldData);
    } else if (fieldData instanceof ComputedColumnData && owner instanceof ViewEntityData) {
      result = buildComputedColumn((ViewEntityData) owner, (ComputedColumnData) fieldData);
    } else if (fieldData instanceof ComputedTypekeyColumnData && owner instanceof ViewEntityData) {
      result = buildComputedTypekey((ViewEntityData) owner, (ComputedTypekeyColumnData) fieldData);
    } else if (fieldData instanceof EdgeForeignKeyData) {
      result = buildEdgeForeignKey((EdgeForeignKeyData) fieldData);
    } else if (fieldData instanceof ForeignKeyColumnData) {
      result = buildForeignkey((ForeignKeyColumnData) fieldData);
    } else if (fieldData instanceof MonetaryAmountData) {
      result = buildMonetaryamount((MonetaryAmountData) fieldData);
    } else if (fieldData instanceof OneToOneData) {
      result = buildOneToOne((OneToOneData) fieldData);
    } else if (fieldData instanceof SearchDenormColumnData && owner instanceof EntityData) {
      result = buildSearchColumn((EntityData) owner, (SearchDenormColumnData) fieldData);
    } else if (fieldData instanceof SearchDenormTypekeyData && owner instanceof EntityData) {
      result = buildSearchTypekey((EntityData) owner, (SearchDenormTypekeyData) fieldData);
    } else if (fieldData instanceof TypekeyColumnData) {
      result = buildTypekey((TypekeyColumnData) fieldData);
    } else if (fieldData instanceof ViewColumnData && owner instanceof ViewEntityData) {
      result = buildViewEntityColumn((ViewEntityData) owner, (ViewColumnData) fieldData);
    } else if (fieldData instanceof ViewForeignKeyColumnData && owner instanceof ViewEntityData) {
      result = buildViewEntityLink((ViewEntityData) owner, (ViewForeignKeyColumnData) fieldData);
    } else if (fieldData instanceof ViewEntityNameData) {
      result = buildViewEntityName((ViewEntityNameData) fieldData);
    } else if (fieldData instanceof ViewTypekeyData && owner instanceof ViewEntityData) {
      result = buildViewEntityTypekey((ViewEntityData) owner, (ViewTypekeyData) fieldData);
    } else {
      throw new AssertionError(fieldData);
    }
    return result;
  }

  @NotNull
  private TypekeyField buildComputedTypekey(@NotNull ViewEntityData owner, @NotNull ComputedTypekeyColumnData computedTypekeyColumnData) {
    return buildViewEntityTypekey(owner, computedTypekeyColumnData);
  }

  @NotNull
  private Column buildComputedColumn(@NotNull ViewEntityData owner, @NotNull ComputedColumnData computedColumnData) {
    return buildViewEntityColumn(owner, computedColumnData);
  }

  @NotNull
  private TypekeyField buildTypekey(@NotNull TypekeyColumnData typekeyColumnData) {
    // Applies the common field attributes first, then the canonical typelist name.
    final TypekeyFieldImpl.Builder builder = new TypekeyFieldImpl.Builder();
    addCommonFieldAttributes(builder, typekeyColumnData);
    builder.withTypelist(getTypekeyFieldTypelistName(typekeyColumnData));
    return builder.build();
  }

  @NotNull
  private String getTypekeyFieldTypelistName(@NotNull TypekeyColumnData typekeyColumnData) {
    // The declared typelist name is replaced by the index's canonical name. A name that the index
    // returns null for raises the error below.
    final String typelistName = ((TypekeyColumnDataImpl) typekeyColumnData).getTypelistName();
    final String typelistCanonicalName = _metadataIndex.getCanonicalTypeListName(typelistName);
    if (typelistCanonicalName == null) {
      throw new MetadataException(
          format(
              "The typelist \"%s\" specified by typekey \"%s\" is not a valid typelist",
              typelistName,
              typekeyColumnData.getName()
          )
      );
    }
    return typelistCanonicalName;
  }

  @NotNull
  private TypekeyField buildSearchTypekey(@NotNull EntityData entityData, @NotNull SearchDenormTypekeyData searchDenormTypekeyData) {
    final TypekeyFieldImpl.Builder builder = new TypekeyFieldImpl.Builder();
    addCommonFieldAttributes(builder, searchDenormTypekeyData);

    final String sourceEntityName = getSearchFieldSourceEntityName(entityData, searchDenormTypekeyData);
    final String sourceFieldName = ((SearchDenormTypekeyDataImpl) searchDenormTypekeyData).getSourceTypekeyColumnName();
    // Resolving the source field builds the source entity through getEntity if it is not yet
    // cached.
    final FieldType typekeyField = getFieldType(sourceEntityName, sourceFieldName);

    if (typekeyField.getKind() != FieldType.Kind.TYPELIST) {
      throw new MetadataException(
          format(
              "Field \"%s\" on entity \"%s\" is not a typekey",
              sourceFieldName,
              sourceEntityName
          )
      );
    }
    builder.withTypelist(typekeyField.getValue());

    return builder.build();
  }

  @NotNull
  private FieldType getFieldType(@NotNull String entityName, @NotNull String fieldName) {
    // Resolves a field name to a kind and a value. It scans each entity in the hierarchy and each
    // field it declares, compares names without regard to case, and returns the first match. The
    // entity is built first if needed.
    final Entity entity = getEntity(entityName);
    for (final Entity entityInHierarchy : entity.getAllEntitiesInHierarchy()) {
      for (final Field field : entityInHierarchy.getDeclaredFields()) {
        if (fieldName.equalsIgnoreCase(field.getName())) {
          return makeFieldType(field);
        }
        // A field may also resolve to a property key of a localization array association
        if (field instanceof Array) {
          for (ArrayAssociation arrayAssociation : ((Array) field).getArrayAssociations()) {
            // An association is marked as a localization when its declaration location is
            // generated; see addCommonArrayAssociationAttributes.
            if (arrayAssociation.isLocalization()) {
              String fieldKey = fieldName;
              final String propertyPrefix = nullToEmpty(arrayAssociation.getPropertyPrefix());
              if (fieldKey.startsWith(propertyPrefix)) {
                fieldKey = fieldKey.substring(propertyPrefix.length());
                for (String key : arrayAssociation.getKeys()) {
                  if (fieldKey.equalsIgnoreCase(key)) {
                    return FieldType.dataType("varchar");
                  }
                }
              }
            }
          }
        }
      }
    }

    // Reached only when no entity in the hierarchy declares the name and no localization key
    // matches it.
    throw new MetadataException(
        format(
            "Could not determine the type of field \"%s\" on entity \"%s\"",
            fieldName,
            entityName
        )
    );
  }

  @NotNull
  private FieldType makeFieldType(@NotNull Field field) {
    final FieldType result;
    if (field instanceof Column) {
      result = FieldType.dataType(((Column) field).getDataType().getName());
    } else if (field instanceof Link) {
      result = FieldType.entity(((Link) field).getTargetEntity());
    } else if (field instanceof Array) {
      result = FieldType.entity(((Array) field).getArrayEntity());
    } else if (field instanceof TypekeyField) {
      result = FieldType.typelist(((TypekeyField) field).getTypelist());
    } else if (field instanceof MonetaryAmount) {
      throw new MetadataException(format("Can't determine the field type of monetary amount field (%s)", field.getName()));
    } else {
      throw new AssertionError(field);
    }
    return result;
  }

  @NotNull
  private Column buildSearchColumn(@NotNull EntityData entityData, @NotNull SearchDenormColumnData searchDenormColumnData) {
    final ColumnImpl.Builder builder = new ColumnImpl.Builder();
    addCommonFieldAttributes(builder, searchDenormColumnData);

    final String sourceEntity = getSearchFieldSourceEntityName(entityData, searchDenormColumnData);
    final String sourceFieldName = ((SearchDenormColumnDataImpl) searchDenormColumnData).getSourceColumnName();
    final FieldType column = getFieldType(sourceEntity, sourceFieldName);

    if (column.getKind() != FieldType.Kind.DATATYPE) {
      throw new MetadataException(
          format(
              "Field \"%s\" on entity \"%s\" does not resolve to a data type",
              sourceFieldName,
              sourceEntity
          )
      );
    }

    final DataType dataType = getDataType(column.getValue());
    builder.withDataType(dataType);

    return builder.build();
  }

  @NotNull
  private String getSearchFieldSourceEntityName(@NotNull EntityData entityData, @NotNull SearchDenormData searchDenormData) {
    String searchFieldSourceEntityName = ((SearchDenormDataImpl) searchDenormData).getSourceSubtypeName();
    if (searchFieldSourceEntityName == null) {
      final String foreignKeyToSourceEntityName = ((SearchDenormDataImpl) searchDenormData).getForeignKeyToSourceEntityName();
      final FieldData sourceFKField = entityData.getField(foreignKeyToSourceEntityName);
      if (sourceFKField instanceof ForeignKeyColumnData) {
        // This target name is used as stored; it does not go through the index's canonical lookup
        // the way link targets do.
        searchFieldSourceEntityName = ((ForeignKeyColumnDataImpl) sourceFKField).getTargetEntityName();
      } else {
        throw new MetadataException(
            format(
                "Field \"%s\" on entity \"%s\" is not a foreign key",
                foreignKeyToSourceEntityName,
                entityData.getName()
            )
        );
      }
    }

    return searchFieldSourceEntityName;
  }

  @NotNull
  private MonetaryAmount buildMonetaryamount(@NotNull MonetaryAmountData monetaryAmountData) {
    final MonetaryAmountImpl.Builder builder = new MonetaryAmountImpl.Builder();
    addCommonFieldAttributes(builder, monetaryAmountData);
    return builder.build();
  }

  @NotNull
  private Link buildOneToOne(@NotNull OneToOneData oneToOneData) {
    final LinkImpl.Builder builder = new LinkImpl.Builder();
    addCommonFieldAttributes(builder, oneToOneData);
    builder.withTargetEntity(getOneToOneTargetEntityName(oneToOneData));
    return builder.build();
  }

  @NotNull
  private String getOneToOneTargetEntityName(@NotNull OneToOneData oneToOneData) {
    return _metadataIndex.getCanonicalEntityName(((OneToOneDataImpl) oneToOneData).getTargetEntityName());
  }

  @NotNull
  private Link buildForeignkey(@NotNull ForeignKeyColumnData foreignKeyColumnData) {
    final LinkImpl.Builder builder = new LinkImpl.Builder();
    addCommonFieldAttributes(builder, foreignKeyColumnData);
    builder.withTargetEntity(getForeignKeyTargetEntityName(foreignKeyColumnData));
    return builder.build();
  }

  @NotNull
  private String getForeignKeyTargetEntityName(@NotNull ForeignKeyColumnData foreignKeyColumnData) {
    return _metadataIndex.getCanonicalEntityName(((ForeignKeyColumnDataImpl) foreignKeyColumnData).getTargetEntityName());
  }

  @NotNull
  private Link buildEdgeForeignKey(@NotNull EdgeForeignKeyData edgeForeignKeyData) {
    final LinkImpl.Builder builder = new LinkImpl.Builder();
    addCommonFieldAttributes(builder, edgeForeignKeyData);
    builder.withTargetEntity(getEdgeForeignKeyTargetEntityName(edgeForeignKeyData));
    return builder.build();
  }

  @NotNull
  private String getEdgeForeignKeyTargetEntityName(@NotNull EdgeForeignKeyData edgeForeignKeyData) {
    return _metadataIndex.getCanonicalEntityName(((EdgeForeignKeyDataImpl) edgeForeignKeyData).getTargetEntityName());
  }

  @NotNull
  private TypekeyField buildViewEntityTypekey(@NotNull ViewEntityData viewEntityData, @NotNull ViewEntityFieldData viewEntityFieldData) {
    final TypekeyFieldImpl.Builder builder = new TypekeyFieldImpl.Builder();
    addCommonFieldAttributes(builder, viewEntityFieldData);

    final FieldType viewEntityPathType = getViewEntityPathType(viewEntityData, viewEntityFieldData);
    if (viewEntityPathType.getKind() != FieldType.Kind.TYPELIST) {
      throw new MetadataException(
          format(
              "Path \"%s\" on view entity \"%s\" is not a typekey",
              viewEntityFieldData.getPathToBasisColumn(),
              viewEntityData.getName()
          )
      );
    }
    builder.withTypelist(viewEntityPathType.getValue());

    return builder.build();
  }

  @NotNull
  private Column buildViewEntityName(@NotNull ViewEntityNameData viewEntityNameData) {
    final ColumnImpl.Builder builder = new ColumnImpl.Builder();
    addCommonFieldAttributes(builder, viewEntityNameData);
    builder.withDataType(getDataType("varchar"));
    return builder.build();
  }

  @NotNull
  private Link buildViewEntityLink(@NotNull ViewEntityData viewEntityData, @NotNull ViewForeignKeyColumnData viewForeignKeyColumnData) {
    final LinkImpl.Builder builder = new LinkImpl.Builder();
    addCommonFieldAttributes(builder, viewForeignKeyColumnData);

    final String targetEntity;
    final FieldType viewEntityPathType = getViewEntityPathType(viewEntityData, viewForeignKeyColumnData);
    // A path of exactly ID, in any case, resolves to a data-type column, yet it is treated as a
    // link to the view's primary entity. A dotted path that ends in ID does not pass this test.
    if (viewEntityPathType.getKind() == FieldType.Kind.DATATYPE && "ID".equalsIgnoreCase(viewForeignKeyColumnData.getPathToBasisColumn())) {
      targetEntity = ((ViewEntityDataImpl) viewEntityData).getPrimaryEntityName();
    } else if (viewEntityPathType.getKind() == FieldType.Kind.ENTITY) {
      targetEntity = viewEntityPathType.getValue();
    } else {
      throw new MetadataException(
          format(
              "Path \"%s\" on view entity \"%s\" does not resolve to an entity type",
              viewForeignKeyColumnData.getPathToBasisColumn(),
              viewEntityData.getName()
          )
      );
    }
    builder.withTargetEntity(targetEntity);

    return builder.build();
  }

  @NotNull
  private Column buildViewEntityColumn(@NotNull ViewEntityData viewEntityData, @NotNull ViewEntityFieldData viewEntityFieldData) {
    final ColumnImpl.Builder builder = new ColumnImpl.Builder();
    addCommonFieldAttributes(builder, viewEntityFieldData);

    final FieldType viewEntityPathType = getViewEntityPathType(viewEntityData, viewEntityFieldData);

    final String dataTypeName;
    // A leaf that is a link or an array becomes a key column; for example, a path of Account that
    // resolves to a link gives the data type key.
    if (viewEntityPathType.getKind() == FieldType.Kind.ENTITY) {
      dataTypeName = "key";
    } else if (viewEntityPathType.getKind() == FieldType.Kind.DATATYPE) {
      dataTypeName = viewEntityPathType.getValue();
    } else {
      throw new MetadataException(
          format(
              "Path \"%s\" on view entity \"%s\" does not resolve to a data type",
              viewEntityFieldData.getPathToBasisColumn(),
              viewEntityData.getName()
          )
      );
    }

    builder.withDataType(getDataType(dataTypeName));
    return builder.build();
  }

  @NotNull
  private FieldType getViewEntityPathType(@NotNull ViewEntityData viewEntityData, @NotNull ViewEntityFieldData viewEntityFieldData) {
    String primaryEntityName = ((ViewEntityDataImpl) viewEntityData).getPrimaryEntityName();
    final String pathToBasisColumn = viewEntityFieldData.getPathToBasisColumn();

    // split takes a regular expression, hence the escaped dot.
    final String[] pathComponents = pathToBasisColumn.split("\\.");
    for (int i = 0; i < pathComponents.length - 1; i++) {
      final String pathComponent = pathComponents[i];
      final FieldType field = getFieldType(primaryEntityName, pathComponent);
      if (field.getKind() != FieldType.Kind.ENTITY) {
        throw new MetadataException(
            format(
                "For path %s, field \"%s\" on entity \"%s\" is not an entity type",
                pathToBasisColumn,
                pathComponent,
                primaryEntityName
            )
        );
      }
      // Each step moves to the target entity of the component just resolved.
      primaryEntityName = field.getValue();
    }

    final String leafFieldName = pathComponents[pathComponents.length - 1];
    return getFieldType(primaryEntityName, leafFieldName);
  }

  @NotNull
  private Column buildColumn(@NotNull ScalarColumnData scalarColumnData) {
    final ColumnImpl.Builder builder = new ColumnImpl.Builder();
    addCommonFieldAttributes(builder, scalarColumnData);

    final DataType dataType = getDataType(scalarColumnData.getDataTypeName());
    builder.withDataType(dataType);
    return builder.build();
  }

  @NotNull
  private Array buildArray(@NotNull ArrayData arrayData) {
    final ArrayImpl.Builder builder = new ArrayImpl.Builder();
    addCommonFieldAttributes(builder, arrayData);

    final String arrayElementEntityName = getArrayElementEntityName(arrayData);
    builder.withArrayEntity(arrayElementEntityName);

    final ArrayAssociationDataImpl arrayAssociationData = ((ArrayDataImpl) arrayData).getArrayAssociation();
    if (arrayAssociationData != null) {
      for (ArrayAssociation arrayAssociation : buildArrayAssociations(arrayData, arrayAssociationData)) {
        builder.withArrayAssociation(arrayAssociation);
      }
    }

    final LinkAssociationDataImpl linkAssociationData = ((ArrayDataImpl) arrayData).getLinkAssociation();
    if (linkAssociationData != null) {
      for (ArrayAssociation arrayAssociation : buildArrayAssociations(arrayData, linkAssociationData)) {
        builder.withArrayAssociation(arrayAssociation);
      }
    }

    // Checked by name, without building the element entity.
    if (isEffDated(arrayElementEntityName)) {
      builder.asEffDated();
    }

    return builder.build();
  }

  /**
   * Uses the index when it knows the name. Otherwise it falls back to the raw entity data, where
   * only a persistent entity whose type is exactly effdated counts; the effdatedbranch and
   * effdatedcontainer types do not.
   */
  private boolean isEffDated(@NotNull String entityName) {
    if (_metadataIndex.isEntity(entityName)) {
      return _metadataIndex.isEffDated(entityName);
    } else {
      final EntityData entity = _metadataService.getEntity(entityName);
      return entity instanceof PersistentEntityDataImpl && ((PersistentEntityDataImpl) entity).getEntityType() == EntityTypeEnum.effdated;
    }
  }

  @NotNull
  private Collection<ArrayAssociation> buildArrayAssociations(@NotNull ArrayData arrayData, @NotNull AssociationDataImpl associationData) {
    final List<ArrayAssociation> result = new ArrayList<ArrayAssociation>();

    final ConstantMapDataImpl constantMap = associationData.getConstantMap();
    if (constantMap != null) {
      result.add(buildArrayAssociation(associationData, constantMap));
    }

    final SubtypeMapDataImpl subtypeMap = associationData.getSubtypeMap();
    if (subtypeMap != null) {
      result.add(buildArrayAssociation(arrayData, associationData, subtypeMap));
    }

    final TypelistMapDataImpl typelistMap = associationData.getTypelistMap();
    if (typelistMap != null) {
      result.add(buildArrayAssociation(arrayData, associationData, typelistMap));
    }

    return result;
  }

  @NotNull
  private ArrayAssociation buildArrayAssociation(
      @NotNull ArrayData arrayData, @NotNull AssociationDataImpl associationData, @NotNull TypelistMapDataImpl typelistMapData) {
    final ArrayAssociationImpl.Builder builder = new ArrayAssociationImpl.Builder();
    addCommonArrayAssociationAttributes(builder, associationData, typelistMapData);

    builder
        .withKeyType(ArrayAssociationKeyType.TYPEKEY)
        .withKeyFieldName(typelistMapData.getField());

    final String arrayElementEntityName = getArrayElementEntityName(arrayData);
    // Resolving the key field builds the element entity if it is not yet cached.
    final FieldType typekeyField = getFieldType(arrayElementEntityName, typelistMapData.getField());
    if (typekeyField.getKind() != FieldType.Kind.TYPELIST) {
      throw new MetadataException(
          format(
              "Field \"%s\" on entity \"%s\" is not a typekey",
              typelistMapData.getField(),
              arrayElementEntityName
          )
      );
    }

    for (TypeCode typecode : getTypelist(typekeyField.getValue()).getCodes()) {
      if (!typecode.isRetired()) {
        builder.withKey(typecode.getCode());
      }
    }

    return builder.build();
  }

  @NotNull
  private ArrayAssociation buildArrayAssociation(
      @NotNull ArrayData arrayData, @NotNull AssociationDataImpl associationData, @NotNull SubtypeMapDataImpl subtypeMapData) {
    final ArrayAssociationImpl.Builder builder = new ArrayAssociationImpl.Builder();
    addCommonArrayAssociationAttributes(builder, associationData, subtypeMapData);

    builder
        .withKeyType(ArrayAssociationKeyType.SUBTYPE)
        .withKeyFieldName("Subtype");

    final String arrayElementEntityName = getArrayElementEntityName(arrayData);
    // The Subtype field is resolved across the element entity's hierarchy by getFieldType, and its
    // value is used as the typelist name.
    final FieldType typekeyField = getFieldType(arrayElementEntityName, "Subtype");

    for (TypeCode typecode : getTypelist(typekeyField.getValue()).getCodes()) {
      if (!typecode.isRetired()) {
        builder.withKey(typecode.getCode());
      }
    }

    return builder.build();
  }

  @NotNull
  private String getArrayElementEntityName(@NotNull ArrayData arrayData) {
    // Array elements are named by the index's canonical entity name, and that name is also used
    // for every lookup on the element entity.
    return _metadataIndex.getCanonicalEntityName(((ArrayDataImpl) arrayData).getElementTypeName());
  }

  @NotNull
  private ArrayAssociation buildArrayAssociation(@NotNull AssociationDataImpl associationData, @NotNull ConstantMapDataImpl constantMapData) {
    final ArrayAssociationImpl.Builder builder = new ArrayAssociationImpl.Builder();
    addCommonArrayAssociationAttributes(builder, associationData, constantMapData);

    builder
        .withKeyType(ArrayAssociationKeyType.CONSTANT)
        .withKeyFieldName(constantMapData.getField());

    for (PropertyDataImpl propertyData : constantMapData.getProperties()) {
      builder.withKey(propertyData.getName());
    }

    return builder.build();
  }

  private void addCommonArrayAssociationAttributes(
      @NotNull ArrayAssociationImpl.Builder arrayAssociationBuilder, @NotNull AssociationDataImpl associationData,
      @NotNull AssociationMapDataImpl associationMapData) {
    arrayAssociationBuilder
        .withType(getArrayAssociationType(associationData))
        .withPropertyPrefix(associationMapData.getPropertyPrefix())
        .withGetterVisibility(associationData.hasGetter() ? Visibility.VISIBLE : Visibility.HIDDEN)
        .withSetterVisibility(associationData.hasSetter() ? Visibility.VISIBLE : Visibility.HIDDEN);
    // A generated declaration marks the association as a localization, which getFieldType relies
    // on to resolve prefixed key names.
    if (associationData.getDeclLocation().isGenerated()) {
      arrayAssociationBuilder.asLocalization();
    }
  }

  @NotNull
  private ArrayAssociationType getArrayAssociationType(@NotNull AssociationDataImpl associationData) {
    final ArrayAssociationType result;
    if (associationData instanceof ArrayAssociationDataImpl) {
      result = ArrayAssociationType.ARRAY;
    } else if (associationData instanceof LinkAssociationDataImpl) {
      result = ArrayAssociationType.LINK;
    } else {
      throw new AssertionError(associationData);
    }
    return result;
  }

  /**
   * Every field builder calls this first. An absent getter or setter scriptability means VISIBLE.
   */
  private void addCommonFieldAttributes(@NotNull FieldImplBase.Builder<?> fieldBuilder, @NotNull FieldData fieldData) {
    fieldBuilder
        .withName(fieldData.getName())
        .withGetterScriptability(toVisibility(fieldData.getGetterScriptability(), Visibility.VISIBLE))
        .withSetterScriptability(toVisibility(fieldData.getSetterScriptability(), Visibility.VISIBLE))
        .withDescription(fieldData.getDescription());
    if (fieldData.isDeprecated()) {
      fieldBuilder.asDeprecated();
    }
    // Entity columns use their declared column name, and every other field reuses its field name
    // as the column name.
    if (fieldData instanceof EntityColumnDataImpl) {
      fieldBuilder.withColumnName(((EntityColumnDataImpl) fieldData).getColumnName());
    } else {
      fieldBuilder.withColumnName(fieldData.getName());
    }
    // Only entity columns can be marked required.
    if (fieldData instanceof EntityColumnDataImpl && ((EntityColumnDataImpl) fieldData).isRequired()) {
      fieldBuilder.asRequired();
    }
  }

  @NotNull
  private Visibility toVisibility(@Nullable ScriptabilityLevel scriptabilityLevel, @NotNull Visibility defaultVisibility) {
    Visibility visibility = defaultVisibility;
    if (scriptabilityLevel != null) {
      switch (scriptabilityLevel) {
        case all:
          visibility = Visibility.VISIBLE;
          break;
        case hidden:
          visibility = Visibility.HIDDEN;
          break;
        case doesNotExist:
          visibility = Visibility.DOESNOTEXIST;
          break;
      }
    }
    return visibility;
  }

  @NotNull
  @Override
  public Typelist getTypelist(@NotNull String typelistName) {
    Typelist typelist = _typelists.get(typelistName);
    if (typelist == null) {
      typelist = buildTypelist(getTypelistData(typelistName));
      _typelists.put(typelistName, typelist);
    }

    return typelist;
  }

  @NotNull
  private TypelistData getTypelistData(@NotNull String typelistName) {
    // A missing typelist is an error here rather than a null result.
    final TypelistData typelistData = _metadataService.getTypelist(typelistName);
    if (typelistData == null) {
      throw new MetadataException(format("Could not find a typelist named \"%s\"", typelistName));
    }
    return typelistData;
  }

  @NotNull
  private Typelist buildTypelist(@NotNull TypelistData typelistData) {
    final String typelistName = typelistData.getName();

    final Collection<TypelistExtensionDataImpl> typelistExtensions = _metadataService.getTypelistExtensions(typelistName);

    final TypelistImpl.Builder typelistBuilder = new TypelistImpl.Builder();
    typelistBuilder.withBasisMetadata(typelistData);
    typelistBuilder.withExtensions(typelistExtensions);
    typelistBuilder.withName(typelistName);

    for (TypecodeData typecodeData : typelistData.getTypecodes()) {
      final TypeCodeImpl.Builder typeCodeBuilder = new TypeCodeImpl.Builder()
          .withCode(typecodeData.getCode())
          .withName(typecodeData.getName())
          .withDesc(typecodeData.getDescription())
          .withIdentifierCode(((TypecodeDataImpl) typecodeData).getIdentifierCode());

      if (((TypecodeDataImpl) typecodeData).retired()) {
        typeCodeBuilder.asRetired();
      }

      if (typecodeData.isCustomerExtension()) {
        typeCodeBuilder.asCustomerExtension();
      }

      typelistBuilder.withCode(typeCodeBuilder.build());
    }

    for (TypefilterDataImpl typefilter : ((TypelistDataImpl) typelistData).getTypefilters()) {
      typelistBuilder.withTypefilter(typefilter.getName());
    }

    // A typelist is flagged as a subtype list when the index names it as the subtype typelist for
    // its own name.
    if (typelistName.equals(_metadataIndex.getSubtypeTypeList(typelistName))) {
      typelistBuilder.asSubtype();
    }

    return typelistBuilder.build();
  }

  @NotNull
  @Override
  public Collection<DataType> getDataTypes() {
    final ArrayList<DataType> dataTypes = new ArrayList<DataType>();
    for (String dataTypeName : _metadataIndex.getDataTypes()) {
      dataTypes.add(getDataType(dataTypeName));
    }
    return dataTypes;
  }

  @NotNull
  private DataType getDataType(@NotNull String dataTypeName) {
    DataType dataType = _dataTypes.get(dataTypeName);
    if (dataType == null) {
      final DataTypeDefinition dataTypeDefinition = loadDataTypeDefinition(dataTypeName);
      dataType = new DataTypeImpl(
          dataTypeDefinition.getTypeName(),
          dataTypeDefinition.getValueTypeName(),
          buildDataTypeParameters(dataTypeDefinition)
      );
      _dataTypes.put(dataTypeName, dataType);
    }

    return dataType;
  }

  @NotNull
  private List<ParameterImpl> buildDataTypeParameters(@NotNull DataTypeDefinition dataTypeDefinition) {
    final List<ParameterImpl> dataTypeParameters = new ArrayList<ParameterImpl>();
    for (DataTypeParameterDefinition parameterDefinition : dataTypeDefinition.getParameters()) {
      dataTypeParameters.add(new ParameterImpl(parameterDefinition.getName(), parameterDefinition.getTypeName(), parameterDefinition.isRequired()));
    }
    return dataTypeParameters;
  }

  @NotNull
  private DataTypeDefinition loadDataTypeDefinition(@NotNull String dataTypeName) {
    // A missing definition is an error rather than a null result.
    final DataTypeDefinition dataType = _metadataService.getDataType(dataTypeName);
    if (dataType == null) {
      throw new MetadataException(format("Could not find a data type named \"%s\"", dataTypeName));
    }
    return dataType;
  }
}
