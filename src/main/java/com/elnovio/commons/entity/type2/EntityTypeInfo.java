/*
 * Supplies reflective type info for one entity type by wrapping the IEntityTypeInternal given to
 * the constructor and answering its name, display name, description, event, property and
 * filtered-property queries. Most results are built in LockingLazyVar fields on first access and
 * then kept for the object's lifetime, so they reflect the parent type's metadata and type info as
 * they stood at that first call. Property lookup uses one map keyed by lower-cased name, built
 * from the queryable properties of the owner's type info. The link, array, column and component
 * lists are all filtered from that same map's values.
 */
package com.elnovio.commons.entity.type2;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.commons.metadata.schema.dm2.DateTimeOrderingNode;
import com.elnovio.commons.metadata.schema.dm2.EventNode;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.util.LocaleUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IComponentRefPropertyInfo;
import gw.entity.IDateTimeOrdering;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityTypeInfo;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.TypeKey;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.util.concurrent.LockingLazyVar;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of IEntityTypeInfo.
 */
final class EntityTypeInfo implements IEntityTypeInfo {
  public static final String ID_COLNAME = "ID";

  private final IEntityTypeInternal _parentType;

  /**
   * The lambda reads _parentType, which is assigned only in the constructor after this initializer
   * runs; it is safe because LockingLazyVar defers the body until the first get(), which happens
   * after construction.
   */
  private LockingLazyVar<List<IEventInfo>> _events = LockingLazyVar.make(() -> {
    ImmutableList.Builder<IEventInfo> events = ImmutableList.builder();
    for (EventNode event : getParentType().getMetadataNode().getAllEvents()) {
      // Each event is paired with the owner type's own type info, fetched from the owner rather
      // than from this object.
      ITypeInfo typeInfo = getOwnersType().getTypeInfo();
      events.add(new EntityEventInfo(event, typeInfo));
    }
    return events.build();
  });

  /**
   * Lower-cased property name to property, built once by calculateEntityPropertiesByCIName;
   * getProperty, getProperties and every cached list below read from it.
   */
  private final LockingLazyVar<Map<String, IQueryablePropertyInfo>> _entityPropertyByLowerCaseName;

  public EntityTypeInfo(IEntityTypeInternal entityType) {
    _parentType = entityType;
    _entityPropertyByLowerCaseName = LockingLazyVar.make(this::calculateEntityPropertiesByCIName);
  }

  /**
   * Returns {@code null}; these properties are not contained within an object.
   */
  @Override
  public IFeatureInfo getContainer() {
    return null;
  }

  @Override
  public IEntityTypeInternal getOwnersType() {
    return _parentType;
  }

  @Override
  public String getName() {
    return getOwnersType().getRelativeName();
  }

  @Override
  public String getDisplayName() {
    IEntityTypeInternal type = getOwnersType();
    // Display name falls back in order: the localized type name, then the subtype's typekey
    // display name, then the metadata display name, then the relative name. A subtype key, when
    // present, ends the chain even if its display name is null.
    String displayName = LocaleUtil.getLocalizedName(type.getName());

    if(displayName == null) {
      TypeKey subtypeKey = type.getSubtypeTypeKey();
      if (subtypeKey != null) {
        displayName = subtypeKey.getDisplayName();
      } else {
        displayName = type.getMetadataNode().getDisplayName();
        if(displayName == null) {
          displayName = type.getRelativeName();
        }
      }
    }
    return displayName;
  }

  @Override
  public List<? extends IEventInfo> getEvents() {
    return _events.get();
  }

  @Override
  public boolean isDeprecated() {
    return false;
  }

  /**
   * Always returns {@code null}.
   */
  @Override
  public String getDeprecatedReason() {
    return null;
  }

  /**
   * An entity type info carries no annotations of its own.
   */
  @Override
  public List<IAnnotationInfo> getDeclaredAnnotations() {
    return Collections.emptyList();
  }

  @Override
  public String getDescription() {
    return _parentType.getLongDescription();
  }

  @Override
  public IQueryablePropertyInfo getProperty(IType whosaskin, CharSequence propName) {
    if (propName == null) {
      return null;
    }    
    // Lookup is case-insensitive because the map keys are lower-cased as well.
    String lowerCaseName = propName.toString().toLowerCase();
    if (isCovariantLinkName(lowerCaseName)) {
      // On an eff-dated type, getProperty("BasedOn") becomes "basedon", matches the covariant case
      // and looks up "basedonvalue"; on a type that is neither eff-dated nor an eff-dated branch
      // it looks up "basedon" as is.
      lowerCaseName = lowerCaseName + "value";
    }
    return _entityPropertyByLowerCaseName.get().get(lowerCaseName);
  }

  /**
   * "branch" is redirected only for eff-dated types, while "basedon" is also redirected for
   * eff-dated branch types; every other name is left unchanged.
   */
  private boolean isCovariantLinkName(String lowerCaseName) {
    if ("basedon".equals(lowerCaseName)) {
      return getOwnersType().isEffDated() || getOwnersType().isEffDatedBranch();
    } else if ("branch".equals(lowerCaseName)) {
      return getOwnersType().isEffDated();
    }
    return false;
  }

  @Override
  public Collection<IQueryablePropertyInfo> getProperties() {
    // Values come out in the order the owner's type info listed its properties, because
    // ImmutableMap keeps insertion order.
    return _entityPropertyByLowerCaseName.get().values();
  }

  @Override
  public IQueryablePropertyInfo getProperty(CharSequence propName) {
    return getProperty(null, propName);
  }

  /**
   * Only IQueryablePropertyInfo instances are kept, so other properties cannot be found through
   * getProperty. If two property names differ only in case, ImmutableMap.Builder.build throws
   * IllegalArgumentException for the duplicate key.
   */
  private Map<String, IQueryablePropertyInfo> calculateEntityPropertiesByCIName() {
    ImmutableMap.Builder<String, IQueryablePropertyInfo> result = ImmutableMap.builder();
    for (IPropertyInfo property : getOwnersType().getTypeInfo().getProperties()) {
      if (property instanceof IQueryablePropertyInfo) {
        result.put(property.getName().toLowerCase(), (IQueryablePropertyInfo) property);
      }
    }
    return result.build();
  }

  protected IEntityTypeInternal getParentType() {
    return _parentType;
  }

  /**
   * Non-virtual links that have at least one associated array. Virtual links, such as one-to-one
   * links, are excluded.
   */
  private LockingLazyVar<ImmutableList<ILinkPropertyInfo>> _cachedArrayForeignKeysInDMFile = LockingLazyVar.make(() -> {
    ImmutableList.Builder<ILinkPropertyInfo> links = ImmutableList.builder();
    for (IQueryablePropertyInfo iPropertyInfo : getProperties()) {
      if (iPropertyInfo instanceof IEntityPropertyInfo) {
        IEntityPropInfoInternal entityPropertyInfo = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) iPropertyInfo);
        if (entityPropertyInfo.isLink() && entityPropertyInfo.asLink().hasAssociatedArrays() && !entityPropertyInfo.asLink().isVirtual()) {
          links.add((ILinkPropertyInfo) entityPropertyInfo);
        }
      }
    }
    return links.build();
  });

  /**
   * Links for which at least one associated array is an owned array.
   */
  private LockingLazyVar<ImmutableList<ILinkPropertyInfo>> _cachedOwnerLinksInDMFile = LockingLazyVar.make(() -> {
    ImmutableList.Builder<ILinkPropertyInfo> links = ImmutableList.builder();
    for (IQueryablePropertyInfo iPropertyInfo : getProperties()) {
      if (iPropertyInfo instanceof IEntityPropertyInfo) {
        IEntityPropInfoInternal entityPropertyInfo = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) iPropertyInfo);
        if (entityPropertyInfo.isLink() && entityPropertyInfo.asLink().isAnyAssociatedPropertyOwnedArray()) {
          links.add(entityPropertyInfo.asLink());
        }
      }
    }
    return links.build();
  });

  private LockingLazyVar<ImmutableList<IArrayPropertyInfo>> _cachedOwnedArraysInDMFile = LockingLazyVar.make(() -> {
    ImmutableList.Builder<IArrayPropertyInfo> ret = ImmutableList.builder();
    for (IQueryablePropertyInfo iPropertyInfo : getProperties()) {
      if (iPropertyInfo instanceof IEntityPropertyInfo) {
        IEntityPropInfoInternal entityPropertyInfo = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) iPropertyInfo);
        if (entityPropertyInfo.isArray() && entityPropertyInfo.asArray().isOwned()) {
          ret.add(entityPropertyInfo.asArray());
        }
      }
    }
    return ret.build();
  });

  /**
   * Arrays marked cascade-delete, taken from the same property map as the owned arrays above.
   */
  private LockingLazyVar<ImmutableList<IArrayPropertyInfo>> _cachedCascadeDeleteArraysInDMFile = LockingLazyVar.make(() -> {
    ImmutableList.Builder<IArrayPropertyInfo> ret = ImmutableList.builder();
    for (IQueryablePropertyInfo iPropertyInfo : getProperties()) {
      if (iPropertyInfo instanceof IEntityPropertyInfo) {
        IEntityPropertyInfo entityPropertyInfo = (IEntityPropertyInfo) iPropertyInfo;
        if ( InternalMethods.asIQueryablePropertyInfoInternal(entityPropertyInfo).isArray() &&
             InternalMethods.asIEntityPropInfoInternal(entityPropertyInfo).asArray().isCascadeDelete() ) {
          ret.add((IArrayPropertyInfo) entityPropertyInfo);
        }
      }
    }
    return ret.build();
  });
  
  /**
   * Column properties flagged as scalable.
   */
  private LockingLazyVar<ImmutableList<IColumnPropertyInfo>> _cachedScalableFields = LockingLazyVar.make(() -> {
    ImmutableList.Builder<IColumnPropertyInfo> fields = ImmutableList.builder();
    for (IQueryablePropertyInfo iPropertyInfo : getProperties()) {
      if (iPropertyInfo instanceof IEntityPropertyInfo) {
        IEntityPropInfoInternal entityPropertyInfo = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) iPropertyInfo);
        if (entityPropertyInfo.isColumn() && entityPropertyInfo.asColumn().isScalable()) {
          fields.add(entityPropertyInfo.asColumn());
        }
      }
    }
    return fields.build();
  });

  /**
   * Unlike the lists above, this checks the property's own interface rather than converting
   * through InternalMethods.
   */
  private LockingLazyVar<ImmutableList<IComponentRefPropertyInfo>> _components = LockingLazyVar.make(() -> {
    ImmutableList.Builder<IComponentRefPropertyInfo> ret = ImmutableList.builder();
    for (IQueryablePropertyInfo iPropertyInfo : getProperties()) {
      if (iPropertyInfo instanceof IComponentRefPropertyInfo) {
        ret.add((IComponentRefPropertyInfo) iPropertyInfo);
      }
    }
    return ret.build();
  });

  @Override
  public List<IComponentRefPropertyInfo> getComponents() {
    return _components.get();
  }

  @Override
  public List<ILinkPropertyInfo> getCachedArrayForeignKeysInDMFile() {
    return _cachedArrayForeignKeysInDMFile.get();
  }

  @Override
  public List<ILinkPropertyInfo> getCachedOwnerLinksInDMFile() {
    return _cachedOwnerLinksInDMFile.get();
  }

  @Override
  public List<IArrayPropertyInfo> getCachedOwnedArraysInDMFile() {
    return _cachedOwnedArraysInDMFile.get();
  }

  @Override
  public List<IArrayPropertyInfo> getCachedCascadeDeleteArraysInDMFile() {
    return _cachedCascadeDeleteArraysInDMFile.get();
  }

  @Override
  public List<IColumnPropertyInfo> getCachedScalableFields() {
    return _cachedScalableFields.get();
  }

  private LockingLazyVar<ImmutableList<IDateTimeOrdering>> _dateTimeOrderings = LockingLazyVar.make(() -> {
    ImmutableList.Builder<IDateTimeOrdering> dateTimeOrderings = ImmutableList.builder();
    for( DateTimeOrderingNode dateTimeOrderingNode : getParentType().getMetadataNode().getDateTimeOrderings() ) {
      // Each ordering receives this type info along with its metadata node.
      dateTimeOrderings.add(new DateTimeOrdering(this, dateTimeOrderingNode));
    }
    return dateTimeOrderings.build();
  });

  @Override
  public List<IDateTimeOrdering> getDateTimeOrderings() {
    return _dateTimeOrderings.get();
  }
}
