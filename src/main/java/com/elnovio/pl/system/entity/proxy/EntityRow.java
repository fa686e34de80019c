package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeDataInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.typelist.SubtypeKeyUtil;
import com.elnovio.pl.system.cache2.SizeOfUtil;
import com.elnovio.pl.system.entity.Subtype;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.Versionable;

import gw.api.util.TypeUtil;
import gw.datatype.DataTypes;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;
import gw.pl.util.Throw;
import gw.util.Pair;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.ObjectUtils;

/**
 * Representation of the data elements for a row in a table
 * Implements the MinimalEntityRow interface.
 */
public class EntityRow extends VersionedMap implements MinimalEntityRow {

  // Estimated memory overhead of a row, added to the size of the versioned map
  private static final int ENTITY_ROW_OVERHEAD = 96;

  private final IEntityTypeInternal _type;
  private Key _cachedIdValue = null;
  private String _cachedPublicIdValue = null;
  private ConcurrentHashMap<Pair<GWLanguage, GWLocale>, String> _displayNameCache = null;

  /**
   * Create a new row for read.
   */
  public static EntityRow newInstanceForRead(IEntityType type) {
    return new EntityRow(type, false);
  }

  /**
   * Create a new row for write.
   */
  static EntityRow newInstanceForWrite(IEntityType type) {
    EntityRow row = new EntityRow(type, true);
    row.pushVersion();
    return row;
  }

  protected EntityRow(IEntityType type, boolean initDefaults) {
    super(InternalMethods.asIEntityTypeInternal(type).getNumIndexedProperties());

    _type = InternalMethods.asIEntityTypeInternal(type);

    if (type.isAbstract()) {
      throw new IllegalArgumentException("Cannot create an entity row for abstract type " + type.getRelativeName());
    }

    if (initDefaults) {
      // Initialize values with nonnull defaults
      for (Iterator<IEntityPropInfoInternal> iterator = _type.getEntityRowProperties(); iterator.hasNext(); ) {
        IEntityPropInfoInternal field = iterator.next();
        setDefaultValue(field);
      }
    }

    if (_type.isVersionable()) {
      setValue(InternalMethods.asIEntityPropInfoInternal(Versionable.BEANVERSION_DYNPROP.get(type)).getPropertyIndex(), null);
    }

    if (((IEntityTypeDataInternal) _type).getSupertype_Entity() != null || !_type.isFinal_Entity() && !_type.isAbstract()) {
      // types in a subtype hierarchy carry the subtype column
      TypeKey subtypeKey = SubtypeKeyUtil.getSubtypeKeyForSubType(type);
      setValue(((IEntityPropInfoInternal) Subtype.SUBTYPE_DYNPROP.get(_type)).getPropertyIndex(), subtypeKey);
    }

    resetCache();
  }

  private void setDefaultValue(IEntityPropInfoInternal field) {
    Object defaultValue = field.getDefaultValue();
    if (defaultValue != null) {
      int index = field.getPropertyIndex();
      Throw.illegalStateUnless(index < 0 ? "Invalid property index found for field " + field.getFullyQualifiedName() : null);
      setValue(index, DataTypes.get(field).asPersistentDataType().applicationToBean(null, field, defaultValue));
    }
  }

  private EntityRow(EntityRow row) {
    super(row);
    _type = row._type;
    resetCache();
  }

  @Override
  public EntityRow clone() {
    return new EntityRow(this);
  }

  public EntityRow cloneAndDowncast(IEntityType type) {
    if (!TypeUtil.isNominallyOrStructurallyAssignable(_type, type)) {
      throw new IllegalStateException("Cannot downcast from " + _type + " to " + type);
    }
    if (!_type.isKeyable()) {
      throw new IllegalStateException("Cannot downcast from a non-keyable type " + _type);
    }

    EntityRow row = new EntityRow(type, false);
    row.copyFromExisting(this);
    row.pushVersion();

    // for subtype columns, set the default values for any column belonging only to the subtype
    for (Iterator<IEntityPropInfoInternal> iterator = InternalMethods.asIEntityTypeInternal(type).getEntityRowProperties(); iterator.hasNext(); ) {
      IEntityPropInfoInternal entityProperty = iterator.next();
      if (entityProperty.getPropertyIndex() > _type.getNumIndexedProperties() - 1) {
        row.setDefaultValue(entityProperty);
      }
    }

    Key oldId = (Key) getColumnValue(KeyableBean.ID_DYNPROP.get(_type));
    if (oldId != null) {
      Key newId = new Key(type, oldId.getValue());
      row.setColumnValue(InternalMethods.asIEntityTypeInternal(type).getIDProperty(), newId);
    }

    // update the subtype column to the new type
    TypeKey subtypeKey = SubtypeKeyUtil.getSubtypeKeyForSubType(type);
    row.setValue(((IEntityPropInfoInternal) Subtype.SUBTYPE_DYNPROP.get(type)).getPropertyIndex(), subtypeKey);
    row.resetCache();

    return row;
  }

  public void makeImmutable() {
    commitAllVersions();
  }

  @Override
  public boolean isImmutable() {
    return getVersion() == 0;
  }

  public Object getColumnValue(IEntityPropertyInfo property) {
    if (InternalMethods.asIEntityPropInfoInternal(property).isDenorm()) {
      return null;
    }

    boolean isKeyable = _type.isKeyable();
    if (isKeyable) {
      if (ObjectUtils.equals(property, _type.getIDProperty())) {
        return getCachedIdValue();
      }

      if (ObjectUtils.equals(property, _type.getPublicIdProperty())) {
        return getCachedPublicIdValue();
      }
    }

    int propertyIndex = InternalMethods.asIEntityPropInfoInternal(property).getPropertyIndex();
    if (propertyIndex == -1) {
      throw new IllegalArgumentException("Trying to get value for property " +
                                         property.getOwnersType_Entity().getRelativeName() + "." + property.getName()
                                         + " with no property index set.");
    }

    return getValue(propertyIndex);
  }

  public boolean setColumnValue(IEntityPropertyInfo property, Object value) {
    if (isImmutable()) {
      throw new IllegalStateException("Attempt to update immutable row, field = " + property + " value = " + value);
    }
    return setColumnValueIgnoringImmutability(property, value);
  }

  public boolean setColumnValueIgnoringImmutability(IEntityPropertyInfo property, Object value) {
    if (InternalMethods.asIQueryablePropertyInfoInternal(property).isArray()) {
      throw new IllegalArgumentException();
    }

    if (InternalMethods.asIEntityPropInfoInternal(property).isDenorm()) {
      return false;
    }

    boolean change = setValue(InternalMethods.asIEntityPropInfoInternal(property).getPropertyIndex(), value);
    updateCache(property, value);

    return change;
  }

  @Override
  public IEntityTypeInternal getType() {
    return _type;
  }

  @Override
  public Key getId() {
    return getCachedIdValue();
  }

  public Integer getRowVersion() {
    if (!_type.isVersionable()) {
      return null;
    }
    return (Integer) getColumnValue(Versionable.BEANVERSION_DYNPROP.get(_type));
  }

  public Object getOriginalValue(IEntityPropInfoInternal property) {
    return getValueAtVersion(property.getPropertyIndex(), 0);
  }

  public boolean commitFieldToAllVersions(IEntityPropertyInfo property) {
    boolean change = commitKeyToRoot(InternalMethods.asIEntityPropInfoInternal(property).getPropertyIndex());
    resetCache();
    return change;
  }

  public boolean commitAllVersionsAndPushNewVersion() {
    boolean change = commitAllVersions();
    pushVersion();
    return change;
  }

  public boolean rollbackAllVersionsAndPushNewVersion() {
    boolean change = rollbackAllVersions();
    pushVersion();
    return change;
  }

  public boolean isFieldChanged(IEntityPropInfoInternal property) {
    return isChangedSince(property.getPropertyIndex(), 0);
  }

  public Set<IEntityPropertyInfo> getChangedFields() {
    int[] ids = getChangesSince(0);
    Set<IEntityPropertyInfo> changes = new HashSet<IEntityPropertyInfo>();
    for (int id : ids) {
      changes.add(_type.getPropertyByIndex(id));
    }
    return changes;
  }

  @Override
  public boolean isAnyFieldChanged() {
    return isChangedSince(0);
  }

  @Override
  public boolean rollbackVersion() {
    boolean change = super.rollbackVersion();
    resetCache();
    return change;
  }

  @Override
  public boolean rollbackAllVersions() {
    boolean change = super.rollbackAllVersions();
    resetCache();
    return change;
  }

  @Override
  public int hashCode() {
    if (!_type.isKeyable()) {
      return super.hashCode();
    }
    Object id = getCachedIdValue();
    return id == null ? 0 : id.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof EntityRow)) {
      return false;
    }

    EntityRow entityRow = (EntityRow) obj;
    if (!_type.isKeyable()) {
      return super.equals(entityRow);
    }

    Object id = getCachedIdValue();
    Object otherId = entityRow.getCachedIdValue();

    return id == null ? otherId == null : id.equals(otherId);
  }

  @Override
  public String toString() {
    return "\n  (" + _type.getRelativeName() + ") " + getValueMap().toString();
  }

  Map<IEntityPropInfoInternal, ?> getValueMap() {
    Map<IEntityPropInfoInternal, Object> allValues = new TreeMap<IEntityPropInfoInternal, Object>(
        Ordering.natural().onResultOf(new Function<IEntityPropInfoInternal, String>() {
          @Override
          public String apply(IEntityPropInfoInternal from) {
            // the ID and bean version properties sort ahead of other properties
            String name = from.getName();
            if (name.equals(KeyableBean.ID_DYNPROP.getName())) {
              name = "\u00001";
            }
            else if (name.equals(Versionable.BEANVERSION_DYNPROP.getName())) {
              name = "\u00002";
            }
            return name;
          }
        }));
    int num = _type.getNumIndexedProperties();
    for (int i = 0; i < num; i++) {
      allValues.put(_type.getPropertyByIndex(i), getValue(i));
    }
    return allValues;
  }

  void cachedDisplayName(GWLanguage language, GWLocale locale, String displayName) {
    ArgCheck.nonNull(language, "language");
    ArgCheck.nonNull(locale, "locale");
    ArgCheck.nonNull(displayName, "displayName");
    if (_displayNameCache == null) {
      _displayNameCache = new ConcurrentHashMap<Pair<GWLanguage, GWLocale>, String>();
    }
    _displayNameCache.put(new Pair<GWLanguage, GWLocale>(language, locale), displayName);
  }

  String lookupDisplayName(GWLanguage language, GWLocale locale) {
    ArgCheck.nonNull(language, "language");
    ArgCheck.nonNull(locale, "locale");
    if (_displayNameCache == null) {
      _displayNameCache = new ConcurrentHashMap<Pair<GWLanguage, GWLocale>, String>();
    }
    return _displayNameCache.get(new Pair<GWLanguage, GWLocale>(language, locale));
  }

  Key getCachedIdValue() {
    return _cachedIdValue;
  }

  String getCachedPublicIdValue() {
    return _cachedPublicIdValue;
  }

  private void resetCache() {
    if (_type.isKeyable()) {
      _cachedIdValue = (Key) getValue(InternalMethods.asIEntityPropInfoInternal(_type.getIDProperty()).getPropertyIndex());
      _cachedPublicIdValue = (String) getValue(InternalMethods.asIEntityPropInfoInternal(_type.getPublicIdProperty()).getPropertyIndex());
    }
    if (_displayNameCache != null) {
      _displayNameCache.clear();
    }
  }

  private void updateCache(IEntityPropertyInfo property, Object value) {
    if (_type.isKeyable()) {
      if (ObjectUtils.equals(property, _type.getIDProperty())) {
        _cachedIdValue = (Key) value;
      }
      else if (ObjectUtils.equals(property, _type.getPublicIdProperty())) {
        _cachedPublicIdValue = (String) value;
      }
    }
    if (_displayNameCache != null) {
      _displayNameCache.clear();
    }
  }

  public int computeSize() {
    return SizeOfUtil.wordAlignSize(super.computeSize(_type) + ENTITY_ROW_OVERHEAD);
  }
}
