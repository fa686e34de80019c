/*
 * Resolves one named property of an entity type on first use and keeps it. The type comes from the
 * given IEntityTypeCache, and the name is matched ignoring case.
 */
package com.elnovio.commons.metadata.types;

import gw.entity.IEntityPropertyInfo;
import gw.lang.parser.CaseInsensitiveCharSequence;

/**
 * This class is the instance-level cache of an entity type's property info.
 * <p>
 * This cache is not thread-safe.
 */
public class EntityPropertyInfoCache {
  private IEntityTypeCache _entityCache;
  private CaseInsensitiveCharSequence _fieldName;
  private IEntityPropertyInfo _propertyInfo;

  public EntityPropertyInfoCache(IEntityTypeCache entityCache, String fieldName) {
    _entityCache = entityCache;
    _fieldName = CaseInsensitiveCharSequence.get(fieldName);
  }

  private IEntityPropertyInfo getValue() {
    // A null lookup result leaves the field null, so the lookup repeats on the next call.
    if (_propertyInfo == null) {
      IEntityPropertyInfo propertyInfo = ((IEntityPropertyInfo) _entityCache.get().getTypeInfo().getProperty(_fieldName));
      _propertyInfo = propertyInfo;
    }
    return _propertyInfo;
  }

  public IEntityPropertyInfo get() {
    return getValue();
  }

  public String getColumnName() {
    return _fieldName.toString();
  }
}
