/*
 * Answers metadata questions about one entity type by combining its data-model node
 * (EntityNodeBase) with the runtime type that TypeSystem resolves under the full name "entity."
 * plus the node's entity name. Derived data is held in LockingLazyVar fields and built from those
 * two sources on first use: type info, subtypes, the eff-dated property set, the property index
 * map and traversed types. Hierarchy-aware answers walk upward through getSupertype_Entity, which
 * returns null here and may be overridden, so the same code serves both root types and subtypes.
 * The nested EventType exposes event names and reverse links for a type. PropertyIndexMap gives
 * every column-backed property a stable index, with supertype indices coming first.
 */
package com.elnovio.commons.entity.type2;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDated;
import entity.EffDatedBranch;

import gw.api.database.IQueryBeanResult;
import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEventType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;
import gw.pl.util.StringUtil;
import gw.util.concurrent.LockingLazyVar;
import gw.xml.FileNameAndLineNumber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Base implementation of the EntityTypeData that is shared by subtypes and typedata
 */
abstract class EntityTypeDataBase implements IEntityTypeDataInternal {

  /**
   * Interned relative entity name taken from the node; getName prefixes it with the "entity"
   * namespace to resolve the runtime type.
   */
  private final String _entityName;
  /**
   * The metadata node that every is-flag and field-name lookup in this class reads; set once in
   * the constructor and never null.
   */
  private final transient EntityNodeBase _entityNode;

  private final LockingLazyVar<String> _description = LockingLazyVar.make(
      () -> getMetadataNode().getDescription() );

  private final LockingLazyVar<EntityTypeInfo> _typeInfo = LockingLazyVar.make(
      () -> new EntityTypeInfo(getEntityType()) );

  /**
   * Resolved by the property name "PublicID"; the cast to IColumnPropertyInfo means a non-column
   * property under that name would fail with ClassCastException on first access.
   */
  private final LockingLazyVar<IEntityPropertyInfo> _publicIdProp = LockingLazyVar.make(()->
    (IColumnPropertyInfo) getTypeInfo_Entity().getProperty(PUBLIC_ID_COLNAME)
  );

  private final LockingLazyVar<IColumnPropertyInfo> _idProp = LockingLazyVar.make(()->
      (IColumnPropertyInfo) getTypeInfo_Entity().getProperty("ID")
  );

  /**
   * Set copy of getEntityProperties so hasProperty can test membership without walking the whole
   * type info each time.
   */
  private final LockingLazyVar<ImmutableSet<IEntityPropertyInfo>> _entityProperties = LockingLazyVar.make(()->
      ImmutableSet.copyOf(getEntityProperties())
  );

  /**
   * Built in the constructor from the node's immediate descendants; each descendant is resolved by
   * name through loadEntityByRelativeName.
   */
  private final LockingLazyVar<ImmutableList<IEntityTypeInternal>> _immediateSubtypes;

  private final LockingLazyVar<ImmutableSet<IEntityType>> _traversedTypes =
      LockingLazyVar.make(this::calculateTraversedTypes);

  private final LockingLazyVar<ImmutableSet<ILinkPropInfoInternal>> _linksToNonEffDatedTypes =
      LockingLazyVar.make(this::calculateLinksToNonEffDatedTypes);

  /**
   * Yields null when the node names no eff-dated branch type; otherwise the named type is resolved
   * in the entity namespace.
   */
  private final LockingLazyVar<IEntityTypeInternal> _effDatedBranchType = LockingLazyVar.make( () ->{
    String effDatedBranch = getMetadataNode().getEffDatedBranchType();

    IEntityTypeInternal effDatedBranchType = null;
    if (effDatedBranch != null) {
      effDatedBranchType = loadEntityByRelativeName(effDatedBranch);
    }
    return effDatedBranchType;
  });

  private final LockingLazyVar<PropertyIndexMap> _propertyIndexMap = LockingLazyVar.make( () -> new PropertyIndexMap() );

  /**
   * Find all persistent referring FKs, i.e. foreign keys that reffer to this type and are persistent.
   * First get all the FKs referring from this type's super-types, then add FKs referring from this type.
   */
  @Override
  public Set<ILinkPropertyInfo> getPersistentReferringFKs() {
    // Starts from the supertype's full result, which itself recurses upward, so the set covers the
    // whole ancestor chain; the HashSet removes an FK that appears at several levels.
    Set<ILinkPropertyInfo> retVal = new HashSet<>();
    IEntityTypeInternal superType = getSupertype_Entity();

    if (superType != null) {
      Set<ILinkPropertyInfo> fkForSuper = superType.getPersistentReferringFKs();
      retVal.addAll(fkForSuper);
    }
    // FKs that point directly at this type, as the factory holds them; a null result simply adds
    // nothing.
    Set<ILinkPropertyInfo> myDirectRefs = EntityTypeFactory.getPersistentReferringFKs(getEntityType());

    if (myDirectRefs != null) {
      retVal.addAll(myDirectRefs);
    }
    return retVal;
  }

  @Override
  public boolean hasPersistentReferringFKs() {
    // Rebuilds the whole set, including the supertype recursion, on every call.
    return getPersistentReferringFKs().size() != 0;
  }

  @Override
  public boolean isVersionable() {
    return getMetadataNode().getEntityType().isVersionable();
  }

  @Override
  public boolean isRetireable() {
    return getMetadataNode().getEntityType().isRetireable();
  }


  @Override
  public boolean isViewEntity() {
    return false;
  }

  @Override
  public IEntityType getViewPrimaryType() {
    return null;
  }

  /**
   * @return true if the Entity is Keyable, false otherwise.
   */
  @Override
  public boolean isKeyable() {
    return getMetadataNode().getEntityType().isKeyable();
  }

  /**
   * Abstract as the data model declares it, not as its Java form (an interface) would say.
   */
  public boolean isAbstract() {
    return getMetadataNode().isAbstract();
  }

  @Override
  public IType getQueryType() {
    // Builds the parameterized type IQueryBeanResult of this entity type.
    IType queryBeanResult = TypeSystem.get(IQueryBeanResult.class);
    return queryBeanResult.getParameterizedType(new IType[]{getEntityType()});
  }

  private String getRelativeName() {
    return _entityName;
  }

  private String getNamespace() {
    return "entity";
  }

  @Override
  public IEntityType getRootType() {
    // Walks up until a type has no supertype; for C extends B extends A the loop returns A, and
    // for a root type it returns the type itself. The cast requires the entity type to also
    // implement IEntityTypeDataInternal.
    IEntityTypeInternal result = getEntityType();
    while (((IEntityTypeDataInternal)result).getSupertype_Entity() != null) {
      result = ((IEntityTypeDataInternal)result).getSupertype_Entity();
    }
    return result;
  }

  @Override
  public List<IEntityType> getAllSubtypes() {
    return getSubtypes(true);
  }

  @Override
  public List<IEntityType> getImmediateSubtypes() {
    return getSubtypes(false);
  }

  @Override
  public ITypeList getSubtypeTypeList() {
    IEntityType rootType = getRootType();

    // A final root has no subtype typelist, so both this and getSubtypeTypeKey return null.
    if (rootType.isFinal_Entity()) {
      return null;
    }

    // The typelist is named after the root type, and getSubtypeTypeKey looks up this type's own
    // relative name inside it.
    return MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(rootType.getRelativeName());
  }

  @Override
  public TypeKey getSubtypeTypeKey() {
    ITypeList subtypeTypeList = getSubtypeTypeList();
    if (subtypeTypeList == null) {
      return null;
    }

    return subtypeTypeList.getTypeKey(getRelativeName());
  }

  /**
   * Get the root effdated entity types whose effdated branch type is this type.
   * Only valid for effdated branch types.
   */
  @Override
  public Set<IEntityType> getTraversedTypes() {
    // Guards the public call; calculateTraversedTypes only asserts the same rule, which is not
    // checked when assertions are disabled.
    if (!isEffDatedBranch()) {
      throw new IllegalArgumentException("Can only get traversed types for an effdated branch. This type: "
          + getRelativeName());
    }
    return _traversedTypes.get();
  }

  @Override
  public Set<? extends ILinkPropInfoInternal> getLinksToNonEffDatedTypes() {
    return _linksToNonEffDatedTypes.get();
  }

  @Override
  public boolean isEffDatedContainer() {
    return getMetadataNode().getEntityType().isEffDatedContainer();
  }


  /**
   * @return An Iterator of IEntityPropertyInfo objects for non-array properties that have a corresponding column in the
   * database.  This will include any reference-type (fk, component, object) properties, but not virtual columns.
   */
  @Override
  public Iterator<IEntityPropInfoInternal> getEntityRowProperties() {
    // Keeps properties with a DB column that are not denormalized, not arrays and not virtual
    // links; an FK column passes, while an array or a virtual link is dropped.
    return getTypeInfo_Entity().getProperties()
        .stream()
        .filter(IEntityPropertyInfo.class::isInstance)
        .map(IEntityPropInfoInternal.class::cast)
        .filter(prop -> prop.isColumnInDb() && !prop.isDenorm()
            && !prop.isArray() && !(prop.isLink() && prop.asLink().isVirtual()))
        .iterator();
  }

  @Override
  public Iterator<IEntityPropertyInfo> getEntityProperties() {
    return getTypeInfo_Entity().getProperties()
        .stream()
        .filter(IEntityPropertyInfo.class::isInstance)
        .map(IEntityPropertyInfo.class::cast)
        .iterator();
  }

  @Override
  public boolean hasProperty(IEntityPropertyInfo propertyInfo) {
    return _entityProperties.get().contains(propertyInfo);
  }

  @Override
  public boolean isEditable() {
    return getMetadataNode().getEntityType().isEditable();
  }

  @Override
  public boolean isEdgeTable() {
    // Because && binds tighter than ||, this is true when this node is an EntityNode flagged as an
    // edge table, or when any supertype reports true through the same recursion.
    return getMetadataNode() instanceof EntityNode && ((EntityNode) getMetadataNode()).isEdgeTable() ||
        getSupertype_Entity() != null && getSupertype_Entity().isEdgeTable();
  }

  @Override
  public boolean isEdgeTableType() {
    // True only when exactly one array refers to this type and that array is an edge FK array;
    // zero or two referring arrays give false.
    Collection<? extends IArrayNode> arraysReferringToMe = getEventType().getArraysReferingToMe();
    return arraysReferringToMe.size() == 1 && arraysReferringToMe.iterator().next().isEdgeFKArray();
  }

  @Override
  public boolean isLocalizationTableType() {
    Collection<? extends IArrayNode> arraysReferringToMe = getEventType().getArraysReferingToMe();
    // Same exactly-one-array rule as isEdgeTableType, but it tests for a localization array.
    return arraysReferringToMe.size() == 1 && arraysReferringToMe.iterator().next().isLocalizationArray();
  }

  @Override
  public IEntityPropertyInfo getPublicIdProperty() {
    return _publicIdProp.get();
  }

  @Override
  public IEntityPropertyInfo getIDProperty() {
    return _idProp.get();
  }

  @Override
  public boolean isEffDated() {
    return getMetadataNode().getEntityType().isEffDated();
  }

  @Override
  public boolean isEffDatedBranch() {
    return getMetadataNode().getEntityType().isEffDatedBranch();
  }

  @Override
  public boolean isPersistent() {
    return getMetadataNode().isPersistent();
  }

  @Override
  public IEntityTypeInternal getEffDatedBranchType() {
    return _effDatedBranchType.get();
  }

  @Override
  public IEntityTypeInternal getEffDatedContainerType() {
    // The container type is the feature type of the container link; null when no container link
    // was found.
    ILinkPropertyInfo property = _effDatedPropertyCache.get()._effDatedContainerProperty;
    return property == null ? null : (IEntityTypeInternal)property.getFeatureType();
  }

  @Override
  public IEventType getEventType() {
    return EntityTypeFactory.getEventType(getEntityType());
  }

  @Override
  public IEntityType getEffDatedRegistryType() {
    IArrayPropertyInfo registryArrayProperty = getEffDatedRegistryArrayProperty();
    // The registry entity type is the component type of the EffDatedRegistry array property; null
    // when the type has no such array.
    return registryArrayProperty == null ? null : InternalMethods.asIArrayPropInfoInternal(registryArrayProperty).getComponentEntityType();
  }

  @Override
  public String getDisplayName_Entity() {
    return getTypeInfo_Entity().getDisplayName();
  }

  @Override
  public IEntityTypeInternal getSupertype_Entity() {
    return null;
  }

  @Override
  public List<IEntityPropInfoInternal> getRequiredFields()
  {
      // Sorted by property name so that callers see a deterministic order.
      return getTypeInfo_Entity().getProperties().stream()
              .filter(IEntityPropertyInfo.class::isInstance)
              .map(IEntityPropInfoInternal.class::cast)
              .filter(IEntityPropertyInfoDataInternal::isRequired)
              .sorted(Comparator.comparing(IFeatureInfo::getName))
              .collect(Collectors.toList());
  }

  @Override
  public boolean isFinal_Entity() {
    return _entityNode.isFinal();
  }

  @Override
  public boolean isCustomerExtension() {
    return _entityNode.isCustomerExtension();
  }

  @Override
  public boolean isAutoGenerated() {
    FileNameAndLineNumber location = _entityNode.getLocation();
    // Treated as generated when the node has no source location, or a location without a file.
    return location == null || location.getFile() == null;
  }

  @Override
  public IArrayPropertyInfo getEffDatedRegistryArrayProperty() {
    return _effDatedPropertyCache.get()._effDatedRegistryArrayProperty;
  }

  @Override
  public IEntityPropertyInfo getEffDatedRegistryTableNameProperty() {
    return _effDatedPropertyCache.get()._effDatedRegistryTableNameProperty;
  }

  @Override
  public IEntityPropertyInfo getEffDatedRegistryOwnerProperty() {
    return _effDatedPropertyCache.get()._effDatedRegistryOwnerProperty;
  }

  @Override
  public ILinkPropertyInfo getEffDatedContainerProperty() {
    return _effDatedPropertyCache.get()._effDatedContainerProperty;
  }

  @Override
  public IArrayPropertyInfo getEffDatedBranchesProperty() {
    return _effDatedPropertyCache.get()._effDatedBranchesProperty;
  }

  @Override
  public EntityTypeInfo getTypeInfo_Entity() {
    return _typeInfo.get();
  }

  @Override
  public int getNumIndexedProperties() {
    return _propertyIndexMap.get().size();
  }

  @Override
  public int getPropertyIndex(IEntityPropInfoInternal property) {
    return _propertyIndexMap.get().getPropertyIndex(property);
  }

  @Override
  public IEntityPropInfoInternal getPropertyByIndex(int index) {
    return _propertyIndexMap.get().getProperty(index);
  }

  @Override
  public boolean isValidateOnCommit() {
    return getMetadataNode().isValidateOnCommit();
  }

  @Override
  public Iterator<IEntityPropInfoInternal> getDMFileProperties() {
    return getTypeInfo_Entity().getProperties()
        .stream()
        .filter(IEntityPropInfoInternal.class::isInstance)
        .map(IEntityPropInfoInternal.class::cast)
        .filter(IQueryablePropertyInfoDataInternal::isNonDenormColumnOrArrayOrLink)
        .iterator();
  }

  @Override
  public boolean isCacheable() {
    return getMetadataNode().isCacheable();
  }

  @Override
  public boolean isExportable() {
    return getMetadataNode().isExportable();
  }

  @Override
  public boolean isIgnoreForEvents() {
    return getMetadataNode().isIgnoreForEvents();
  }

  @Override
  public boolean isLoadable() {
    return getMetadataNode().isLoadable();
  }

  @Override
  public boolean isReadOnly() {
    return false;
  }

  @Override
  public boolean isValidatable() {
    // True when this type is assignable, nominally or structurally, to the entity type named
    // "Validatable".
    return TypeUtil.isNominallyOrStructurallyAssignable(loadEntityByRelativeName("Validatable"),getEntityType());
  }

  /**
   * Eff-dated property lookups for this type, all resolved together in one constructor run the
   * first time any eff-dated property getter is called.
   */
  private class EffDatedPropertyCache {
    final IEntityPropertyInfo _editEffectiveDateProperty;
    final IEntityPropertyInfo _modelNumberProperty;
    final IEntityPropertyInfo _modelDateProperty;
    final IEntityPropertyInfo _periodStartProperty;
    final IEntityPropertyInfo _periodEndProperty;
    final IEntityPropertyInfo _expirationDateProperty;
    final IEntityPropertyInfo _effDateProperty;
    final IEntityPropertyInfo _branchIdProperty;
    final IEntityPropertyInfo _fixedIdProperty;
    final IEntityPropertyInfo _periodIdProperty;
    final IArrayPropertyInfo _effDatedRegistryArrayProperty;
    final IEntityPropertyInfo _effDatedRegistryTableNameProperty;
    final IEntityPropertyInfo _effDatedRegistryOwnerProperty;
    final ILinkPropertyInfo _effDatedContainerProperty;
    final IArrayPropertyInfo _effDatedBranchesProperty;

    private EffDatedPropertyCache() {
      IEntityTypeInternal entityType = getEntityType();
      // The first ten values come from the EffDatedBranch and EffDated dynamic properties, each
      // asked for this entity type.
      _editEffectiveDateProperty = EffDatedBranch.EDIT_EFFECTIVEDATE_DYNPROP.get(entityType);
      _modelNumberProperty = EffDatedBranch.MODELNUMBER_DYNPROP.get(entityType);
      _modelDateProperty = EffDatedBranch.MODELDATE_DYNPROP.get(entityType);
      _periodStartProperty = EffDatedBranch.PERIOD_START_DYNPROP.get(entityType);
      _periodEndProperty = EffDatedBranch.PERIOD_END_DYNPROP.get(entityType);
      _expirationDateProperty = EffDated.EXPIRATIONDATE_DYNPROP.get(entityType);
      _effDateProperty = EffDated.EFFECTIVEDATE_DYNPROP.get(entityType);
      _branchIdProperty = EffDated.BRANCHID_DYNPROP.get(entityType);
      _fixedIdProperty = EffDated.FIXEDID_DYNPROP.get(entityType);
      _periodIdProperty = EffDatedBranch.PERIODID_DYNPROP.get(entityType);
      // The registry array is looked up by the property name "EffDatedRegistry"; a non-array
      // property under that name would fail the cast.
      _effDatedRegistryArrayProperty = InternalMethods.asIArrayPropInfoInternal((IArrayPropertyInfo) getTypeInfo_Entity().getProperty("EffDatedRegistry"));
      // TableName and Owner are read from the registry array's component type, so they exist only
      // when the array does; otherwise both are set to null.
      if (_effDatedRegistryArrayProperty != null) {
        //noinspection RedundantCast
        _effDatedRegistryTableNameProperty = (IEntityPropInfoInternal) InternalMethods.asIArrayPropInfoInternal(_effDatedRegistryArrayProperty).getComponentEntityType().getTypeInfo_Entity().getProperty("TableName");
        //noinspection RedundantCast
        _effDatedRegistryOwnerProperty = (IEntityPropInfoInternal) InternalMethods.asIArrayPropInfoInternal(_effDatedRegistryArrayProperty).getComponentEntityType().getTypeInfo_Entity().getProperty("Owner");
      } else {
        _effDatedRegistryTableNameProperty = null;
        _effDatedRegistryOwnerProperty = null;
      }
      // Container and branches fields are named in the EntityNode metadata and resolved against
      // this type's properties.
      _effDatedContainerProperty = findEffDatedContainerProperty();
      _effDatedBranchesProperty = findEffDatedBranchesProperty();
    }
  }

  private IArrayPropInfoInternal findEffDatedBranchesProperty() {
    EntityNodeBase entity = getMetadataNode();
    IArrayPropInfoInternal result;
    // Only an EntityNode carries the branches field name; any other node kind, or a named property
    // that is not an array, gives null.
    if (entity instanceof EntityNode) {
      String effDatedBranchesField = ((EntityNode) entity).getEffDatedBranchesField();
      IQueryablePropertyInfo property = getTypeInfo_Entity().getProperty(effDatedBranchesField);
      result = property instanceof IArrayPropertyInfo ? InternalMethods.asIArrayPropInfoInternal((IArrayPropertyInfo) property) : null;
    } else {
      result = null;
    }
    return result;
  }

  private ILinkPropInfoInternal findEffDatedContainerProperty() {
    EntityNodeBase entity = getMetadataNode();
    ILinkPropInfoInternal result;
    // Same pattern as findEffDatedBranchesProperty: null unless the node is an EntityNode and the
    // named property is a link.
    if (entity instanceof EntityNode) {
      String effDatedContainerField = ((EntityNode) entity).getEffDatedContainerField();
      IQueryablePropertyInfo property = getTypeInfo_Entity().getProperty(effDatedContainerField);
      result = property instanceof ILinkPropertyInfo ? InternalMethods.asILinkPropInfoInternal((ILinkPropertyInfo) property) : null;
    }
    else {
      result = null;
    }
    return result;
  }

  /**
   * Lazily builds the shared EffDatedPropertyCache that every eff-dated getter reads.
   */
  private final LockingLazyVar<EffDatedPropertyCache> _effDatedPropertyCache = LockingLazyVar.make( () -> new EffDatedPropertyCache() );

  /**
   * @return The edit effective date property from the EffDatedBranch dynamic properties
   */
  @Override
  public IEntityPropertyInfo getEditEffectiveDateProperty() {
    return _effDatedPropertyCache.get()._editEffectiveDateProperty;
  }

  /**
   * @return The model number property from the EffDatedBranch dynamic properties
   */
  @Override
  public IEntityPropertyInfo getModelNumberProperty() {
    return _effDatedPropertyCache.get()._modelNumberProperty;
  }

  /**
   * @return The model date property from the EffDatedBranch dynamic properties
   */
  @Override
  public IEntityPropertyInfo getModelDateProperty() {
    return _effDatedPropertyCache.get()._modelDateProperty;
  }

  /**
   * @return The period start property from the EffDatedBranch dynamic properties
   */
  @Override
  public IEntityPropertyInfo getPeriodStartProperty() {
    return _effDatedPropertyCache.get()._periodStartProperty;
  }

  /**
   * @return The period end property from the EffDatedBranch dynamic properties
   */
  @Override
  public IEntityPropertyInfo getPeriodEndProperty() {
    return _effDatedPropertyCache.get()._periodEndProperty;
  }

  /**
   * @return The expiration date property from the EffDated dynamic properties
   */
  @Override
  public IEntityPropertyInfo getExpirationDateProperty() {
    return _effDatedPropertyCache.get()._expirationDateProperty;
  }

  /**
   * @return The effective date property from the EffDated dynamic properties
   */
  @Override
  public IEntityPropertyInfo getEffDateProperty() {
    return _effDatedPropertyCache.get()._effDateProperty;
  }

  /**
   * @return The branch id property from the EffDated dynamic properties
   */
  @Override
  public IEntityPropertyInfo getBranchIdProperty() {
    return _effDatedPropertyCache.get()._branchIdProperty;
  }

  /**
   * @return The fixed id property from the EffDated dynamic properties
   */
  @Override
  public IEntityPropertyInfo getFixedIdProperty() {
    return _effDatedPropertyCache.get()._fixedIdProperty;
  }

  /**
   * @return The period id property from the EffDatedBranch dynamic properties
   */
  @Override
  public IEntityPropertyInfo getPeriodIdProperty() {
    return _effDatedPropertyCache.get()._periodIdProperty;
  }

  /**
   * @param returnAllDescendants - add all descendants to the list, not just the immediate subtypes
   * @return a list of subtypes of this type. May be empty.
   */
  @Override
  public List<IEntityType> getSubtypes(boolean returnAllDescendants) {
    // Immediate subtypes come first, then each one's full descendant list in turn. If A has B and
    // C, and B has D, the result is [B, C, D]. A new unmodifiable list is built on every call.
    ArrayList<IEntityType> result = new ArrayList<>();
    result.addAll(_immediateSubtypes.get());
    if (returnAllDescendants) {
      for (IEntityTypeInternal subtype: _immediateSubtypes.get()) {
        result.addAll(subtype.getSubtypes(true));
      }
    }
    result.trimToSize();
    return Collections.unmodifiableList(result);
  }

  /**
   * Collects the effdated entity types without a supertype whose effdated branch type is this type.
   */
  private ImmutableSet<IEntityType> calculateTraversedTypes() {
    assert isEffDatedBranch() : getRelativeName() + " is not an effdated branch";
    ImmutableSet.Builder<IEntityType> traversedTypes = ImmutableSet.builder();
    // Scans every entity type known to the factory, so the cost grows with the size of the model;
    // _traversedTypes caches the result.
    for (final IEntityType type : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
      if (InternalMethods.asIEntityTypeInternal(type).isEffDated() && getEntityType().equals(((IEntityTypeInternal) type).getEffDatedBranchType())) {
        // Only types with no supertype are kept, so subtypes of a matching eff-dated root are not
        // listed separately.
        if (InternalMethods.asIEntityTypeInternal(type).getSupertype_Entity() == null) {
          traversedTypes.add(type);
        }
      }
    }
    return traversedTypes.build();
  }

  private ImmutableSet<ILinkPropInfoInternal> calculateLinksToNonEffDatedTypes() {
    ImmutableSet.Builder<ILinkPropInfoInternal> builder = ImmutableSet.builder();
    // Keeps link properties whose target type is neither eff-dated, an eff-dated branch nor an
    // eff-dated container; forEachOrdered keeps the type info's property order in the set.
    getTypeInfo_Entity().getProperties()
        .stream()
        .filter(ILinkPropInfoInternal.class::isInstance)
        .map(ILinkPropInfoInternal.class::cast)
        .filter((ILinkPropInfoInternal input) -> {
          IEntityTypeInternal featureType = (IEntityTypeInternal) input.getFeatureType();
          return !featureType.isEffDated() && !featureType.isEffDatedBranch() && !featureType.isEffDatedContainer();
        }).forEachOrdered(builder::add);
    return builder.build();
  }

  /**
   * Event view of one entity type: reverse links, referring arrays and the names of the sync
   * events.
   */
  static class EventType implements IEventType {
    /**
     * These three sets start empty and are never written in this class; the getters hand back the
     * live sets rather than copies.
     */
    Set<ForeignKeyNode> _links = new HashSet<>();
    Set<ForeignKeyNode> _flattenedLinks = new HashSet<>();
    Set<IArrayNode> _arrays = new HashSet<>();
    private IEntityTypeInternal _type;
    private EntityNodeBase _data;

    public EventType(IEntityTypeInternal type) {
      _type = type;
      // The node is fetched again from the MetadataLoader singleton by the type's relative name,
      // rather than taken from the enclosing data object.
      _data = MetadataLoader.getInstance().getEntity(_type.getRelativeName());
    }

    @Override
    public Collection<? extends IArrayNode> getArraysReferingToMe() {
      return _arrays;
    }

    @Override
    public Collection<ForeignKeyNode> getLinksToMe(boolean flattenAllSubtypes) {
      if (flattenAllSubtypes) {
        return _flattenedLinks;
      } else {
        return _links;
      }
    }

    @Override
    public IEntityType getType() {
      return _type;
    }

    @Override
    public boolean shouldFireEvents() {
      // True when this node has events, or else when any ancestor's event type does, checked
      // recursively up the supertype chain.
      if (_data.hasEvents()) {
        return true;
      }
      else {
        IEntityType superType = getType().getSupertype_Entity();
        return superType != null && InternalMethods.asIEntityTypeInternal(superType).getEventType().shouldFireEvents();
      }
    }

    @Override
    public String getNameOfSyncEventForAdd() {
      // Assert.check gets null when events fire and a message otherwise, and the event name is
      // then taken from the nearest node that has events.
      Assert.check(shouldFireEvents() ? null : "Type " + getType() + " does not support firing the add event");
      EntityNodeBase type = getObjectDataToFireEventOn();
      return type.getEntityName() + "Added";
    }

    /**
     * Returns the nearest node in the super-entity chain that has events, starting with this one;
     * it returns null only if no node in the chain has any.
     */
    private EntityNodeBase getObjectDataToFireEventOn() {
      EntityNodeBase type = _data;
      while ((type != null) && !type.hasEvents()) {
        type = type.getSuperEntity();
      }
      return type;
    }

    @Override
    public String getNameOfSyncEventForChange() {
      Assert.check(shouldFireEvents() ? null : "Class data " + toString() + " does not support firing the Changed event");
      EntityNodeBase type = getObjectDataToFireEventOn();
      // For a subtype with no events whose supertype Policy has events, this yields
      // "PolicyChanged".
      return type.getEntityName() + "Changed";
    }

    @Override
    public String getNameOfSyncEventForRemoval() {
      Assert.check(shouldFireEvents() ? null : "Class data " + toString() + " does not support firing the Removed event");
      EntityNodeBase type = getObjectDataToFireEventOn();
      return type.getEntityName() + "Removed";
    }
  }

  protected IEntityTypeInternal getEntityType() {
    // The runtime type is looked up by full name on each call rather than cached.
    return (IEntityTypeInternal) TypeSystem.getByFullName(getName());
  }

  /**
   * Utility class that assigns an index to each indexed property (defined as all properties with a column in the
   * database), and contains methods for retrieving a given property's index and retrieving a property based on an index.
   * Indexed properties will be in order on the supertype, then in natural order on their owning type.
   */
  private final class PropertyIndexMap {

    /**
     * Maps a property name to its index, so a property and a same-named property on another type
     * in the hierarchy share one index.
     */
    private final HashMap<String,Integer> _indexByPropertyName = new HashMap<>();
    private final IEntityPropInfoInternal[] _propertyByIndex;

    PropertyIndexMap() {
      List<IEntityPropInfoInternal> indexedProperties = new ArrayList<>();
      int index = 0;

      // Supertype properties are copied first at their existing positions, so a property keeps the
      // same index on every subtype.
      IEntityTypeInternal superType = getSupertype_Entity();

      if (superType != null) {
        int superIndexedPropertyCount = superType.getNumIndexedProperties();
        while (index < superIndexedPropertyCount) {
          IEntityPropInfoInternal superProperty = superType.getPropertyByIndex(index);
          _indexByPropertyName.put( superProperty.getName(), index++);
          indexedProperties.add(superProperty);
        }
      }
      // Adds only this type's column-backed properties whose names are not already indexed, sorted
      // by their natural order.
      List<IEntityPropInfoInternal> myProperties = getTypeInfo_Entity().getProperties()
          .stream()
          .filter(IEntityPropInfoInternal.class::isInstance)
          .map(IEntityPropInfoInternal.class::cast)
          .filter(input -> !_indexByPropertyName.containsKey( input.getName() ) && input.isColumnInDb())
          .sorted().collect(Collectors.toList());

      // For a supertype with indices 0 to 2 and two new column properties here, the new ones get 3
      // and 4, and the size is 5.
      for ( IEntityPropInfoInternal property : myProperties ) {
        _indexByPropertyName.put( property.getName(), index++);
        indexedProperties.add(property);
      }
      _propertyByIndex = indexedProperties.toArray( new IEntityPropInfoInternal[indexedProperties.size()]);
      // Holds only when no name was indexed twice, so the name map and the array stay the same
      // length.
      assert _indexByPropertyName.size() == _propertyByIndex.length;
    }

    int getPropertyIndex(IEntityPropInfoInternal property) {
      // Rejects a property whose owning type is not assignable to this type, even if a property of
      // the same name is indexed here.
      if (!TypeUtil.isNominallyOrStructurallyAssignable(((IQueryablePropertyInfoDataInternal) property).getOwnersType_Entity(), getEntityType())) {
        throw new IllegalArgumentException("Property "+property.getFullyQualifiedName()+" does not exist on type "+getName());
      }
      // The lookup is by name, so an owning type that passes the check can still have a name with
      // no index, such as a property without a DB column.
      Integer index = _indexByPropertyName.get(property.getName());
      if (index == null) {
        throw new IllegalArgumentException("Property "+property.getFullyQualifiedName()+" does not have an index on type "+getName());
      }
      return index;
    }

    IEntityPropInfoInternal getProperty(int index) {
      // An index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException.
      return _propertyByIndex[index];
    }

    int size() {
      return _propertyByIndex.length;
    }
  }

  private String getName() {
    return getNamespace() + '.' + getRelativeName();
  }

  private static final String PUBLIC_ID_COLNAME = "PublicID";

  protected EntityTypeDataBase(EntityNodeBase entityNode) {
    // A null node is rejected here, so every later getMetadataNode call can rely on a non-null
    // node.
    ArgCheck.nonNull(entityNode, "EntityNode");
    _entityNode = entityNode;
    _entityName = StringUtil.intern(entityNode.getEntityName());

    _immediateSubtypes = LockingLazyVar.make( () -> {
      // The lambda runs on first access, not during construction, so subtype types are resolved
      // only once they are asked for.
      List<? extends EntityNodeBase> subtypeMetadataNodes = _entityNode.getImmediateDescendants();
      ImmutableList.Builder<IEntityTypeInternal> subtypes = ImmutableList.builder();
      for (EntityNodeBase subtypeMetadata : subtypeMetadataNodes) {
        subtypes.add(loadEntityByRelativeName(subtypeMetadata.getEntityName()));
      }

      return subtypes.build();
    });
  }

  @Override
  public EntityNodeBase getMetadataNode() {
    return _entityNode;
  }

  @Override
  public String getLongDescription() {
    return _description.get();
  }

  @Override
  public IEntityTypeInternal loadEntityByRelativeName(String relativeName) {
    if (relativeName != null) {
      // Resolves "entity." plus the name in the global module; a null name returns null without
      // any lookup.
      return InternalMethods.asIEntityTypeInternal((IEntityType) TypeSystem.getByFullNameIfValid("entity." + relativeName, TypeSystem.getGlobalModule()));
    }
    else {
      return null;
    }
  }
}
