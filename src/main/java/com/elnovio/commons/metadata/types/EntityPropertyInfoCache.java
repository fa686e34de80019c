package com.elnovio.commons.metadata.types;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.type.EntityPropertyInfoReference;

/**
 * This class is a {@link EntityPropertyInfoReference} which resolves the property information
 * of an entity on demand and caches it.
 */
public class EntityPropertyInfoCache<T extends IEntityPropertyInfo> implements EntityPropertyInfoReference<T> {
  private final String _fieldName;
  private final IEntityTypeCache _entityCache;
  private final Class<T> _propertyInfoType;
  /**
   * Set on the first non-null lookup. A missing property yields null, which is not stored, so it
   * is looked up again on every call.
   */
  private T _cachedValue;

  /**
   * Constructor.
   *
   * @param entityCache      an EntityTypeCache corresponding to the entity that owns the
   *                         property
   * @param fieldName        the property name
   * @param propertyInfoType the runtime class of the property info
   */
  protected EntityPropertyInfoCache(
      IEntityTypeCache entityCache,
      String fieldName,
      Class<T> propertyInfoType) {
    _entityCache = entityCache;
    _fieldName = fieldName;
    _propertyInfoType = propertyInfoType;
  }

  /**
   * Finds the IPropertyInfo instance on demand.
   *
   * @return the property information
   */
  private T getValue() {
    T result = _cachedValue;
    if (result == null) {
      // The cast fails when the property exists but has another class. A null result passes
      // through it.
      result = _propertyInfoType.cast(_entityCache.get().getTypeInfo_Entity().getProperty(_fieldName));
      _cachedValue = result;
    }
    return result;
  }

  @Override
  public T get() {
    return getValue();
  }

  /**
   * @return name of field
   */
  @Override
  public String getName() {
    return _fieldName;
  }
}
