/*
 * Serves reflective metadata for one entity type: its name, display name, description, events,
 * properties and several derived property lists. Properties come from the owner type's own type
 * info. They are filtered to queryable ones and indexed by lower-cased name, and that one map
 * feeds getProperty, getProperties and every cached list of links, arrays and scalable columns.
 * Events and date-time orderings are built from the owner's metadata node instead. Each collection
 * sits in a LockingLazyVar, so it is computed on first read, held as an immutable Guava collection
 * and reused by every later call.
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
import gw.entity.IDateTimeOrdering;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityTypeInfo;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.TypeKey;
import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.util.concurrent.LockingLazyVar;

import java.util.Collection;
import java.util.List;
import java.util.Map;

class EntityTypeInfo implements IEntityTypeInfo {
  public static final String ID_COLNAME = "ID";
  private IEntityTypeInternal _parentType;
  /**
   * Built on the first getEvents call: one EntityEventInfo per event of the owner's metadata node,
   * in the order the node lists them. Each is bound to the owner's type info.
   */
  private LockingLazyVar<List<IEventInfo>> _events = LockingLazyVar.make( () -> {
    ImmutableList.Builder<IEventInfo> events = ImmutableList.builder();
    for (EventNode event : getParentType().getMetadataNode().getAllEvents()) {
      ITypeInfo typeInfo = getOwnersType().getTypeInfo();
      events.add(new EntityEventInfo(event, typeInfo));
    }
    return events.build();
  });

  /**
   * Filled lazily by calculateEntityPropertiesByCIName, so the owner type's type info is not read
   * until the first property lookup or listing.
   */
  private final LockingLazyVar<Map<String, IQueryablePropertyInfo>> _entityPropertyByLowerCaseName;


  public EntityTypeInfo(IEntityTypeInternal entityType) {
    _parentType = entityType;
    _entityPropertyByLowerCaseName = LockingLazyVar.make(this::calculateEntityPropertiesByCIName);
  }

  public IFeatureInfo getContainer() {
    return null;
  }

  public IEntityTypeInternal getOwnersType() {
    return _parentType;
  }

  public String getName() {
    return getOwnersType().getRelativeName();
  }

  /**
   * Falls back step by step: first the localized name for the type's full name. If there is none,
   * it uses the subtype type key's display name. Without a subtype key, it uses the metadata
   * node's display name, and if that is also null, the relative name. Once a subtype key exists,
   * its display name is returned as is, with no further fallback.
   */
  public String getDisplayName() {
    IEntityTypeInternal type = getOwnersType();
    String displayName = LocaleUtil.getLocalizedName(type.getName());
    if (displayName == null) {
      TypeKey subtypeKey = type.getSubtypeTypeKey();
      if (subtypeKey != null) {
        displayName = subtypeKey.getDisplayName();
      }
      else {
        displayName = type.getMetadataNode().getDisplayName();
        if (displayName == null) {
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

  public boolean isDeprecated() {
    return false;
  }

  public String getDeprecatedReason() {
    return null;
  }

  public String getDescription() {
    return _parentType.getLongDescription();
  }

  /**
   * Case-insensitive lookup: the name is lower-cased and read from the cached map. A null name
   * returns null without building the map, and a name that is not a queryable property of the type
   * also yields null. The caller type passed in plays no part in the lookup.
   */
  public IQueryablePropertyInfo getProperty(IType whosaskin, CharSequence propName) {
    if (propName == null) {
      return null;
    } else {
      String lowerCaseName = propName.toString().toLowerCase();
      // Some link names are stored under a value-suffixed property. For example, "BasedOn" on an
      // effdated type becomes "basedon", then "basedonvalue", and that entry is returned. On a
      // type that is neither effdated nor an effdated branch, "basedon" is looked up unchanged.
      if (isCovariantLinkName(lowerCaseName)) {
        lowerCaseName = lowerCaseName + "value";
      }

      return _entityPropertyByLowerCaseName.get().get(lowerCaseName);
    }
  }

  /**
   * @return true if lowerCaseName is "branch" and the entity is effdated, or "basedon" and the entity is
   * effdated or an effdated branch
   */
  private boolean isCovariantLinkName(String lowerCaseName) {
    boolean result;
    if ("basedon".equals(lowerCaseName)) {
      result = getOwnersType().isEffDated() || getOwnersType().isEffDatedBranch();
    } else if ("branch".equals(lowerCaseName)) {
      result = getOwnersType().isEffDated();
    } else {
      result = false;
    }
    return result;
  }

  /**
   * Values come out in the order the owner's type info listed them, because ImmutableMap keeps
   * insertion order; the cached lists below inherit that order.
   */
  public Collection<IQueryablePropertyInfo> getProperties() {
    return _entityPropertyByLowerCaseName.get().values();
  }

  /**
   * Same lookup with no caller type given.
   */
  public IQueryablePropertyInfo getProperty(CharSequence propName) {
      return getProperty(null, propName);
  }

  /**
   * Lower-cases each queryable property name of the owner's type info. Guava's builder rejects
   * duplicate keys when built, so two properties whose names differ only in case make the first
   * access throw IllegalArgumentException.
   */
  private Map<String, IQueryablePropertyInfo> calculateEntityPropertiesByCIName() {
    ImmutableMap.Builder<String, IQueryablePropertyInfo> result =
        ImmutableMap.builder();

    IType internalDMType = getOwnersType();
    ITypeInfo typeInfo = internalDMType.getTypeInfo();

    for (IPropertyInfo property : typeInfo.getProperties()) {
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
   * Non-virtual link properties that have associated arrays, taken from getProperties in its
   * order; properties that are not entity properties are skipped.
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
   * Links for which any associated property is an owned array; unlike the list above, virtual
   * links are kept.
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

  /**
   * Array properties marked owned.
   */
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
   * Array properties marked cascade-delete. The array test goes through the queryable internal
   * view of the property, and the cascade test through its entity internal view.
   */
  private LockingLazyVar<ImmutableList<IArrayPropertyInfo>> _cachedCascadeDeleteArraysInDMFile = LockingLazyVar.make(() -> {
    ImmutableList.Builder<IArrayPropertyInfo> ret = ImmutableList.builder();

    for (IQueryablePropertyInfo iPropertyInfo : getProperties()) {
      if (iPropertyInfo instanceof IEntityPropertyInfo) {
        IEntityPropertyInfo entityPropertyInfo = (IEntityPropertyInfo) iPropertyInfo;
        if (InternalMethods.asIQueryablePropertyInfoInternal( entityPropertyInfo).isArray() &&
            InternalMethods.asIEntityPropInfoInternal(entityPropertyInfo).asArray().isCascadeDelete()) {
          ret.add((IArrayPropertyInfo) entityPropertyInfo);
        }
      }
    }

    return ret.build();
  });

  /**
   * Column properties flagged scalable.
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
   * One DateTimeOrdering per ordering node in the owner's metadata, each built with this object
   * and its node.
   */
  private LockingLazyVar<ImmutableList<IDateTimeOrdering>> _dateTimeOrderings = LockingLazyVar.make(() -> {
    ImmutableList.Builder<IDateTimeOrdering> dateTimeOrderings = ImmutableList.builder();
    for (DateTimeOrderingNode dateTimeOrderingNode : getParentType().getMetadataNode().getDateTimeOrderings()) {
      dateTimeOrderings.add(new DateTimeOrdering(this, dateTimeOrderingNode));
    }
    return dateTimeOrderings.build();
  });

  /**
   * The accessors below return the cached immutable lists, shared by all callers; Guava's
   * ImmutableList throws UnsupportedOperationException on any attempt to change them.
   */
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

  @Override
  public List<IDateTimeOrdering> getDateTimeOrderings() {
    return _dateTimeOrderings.get();
  }
}
