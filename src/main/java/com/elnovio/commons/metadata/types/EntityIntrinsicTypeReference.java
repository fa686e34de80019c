/*
 * Refers to an entity type by its fully qualified name and resolves it lazily through the
 * intrinsic type factory, keeping the first result for later calls. New instances are created in a
 * supplied bundle, either of this type or of a subtype named by a type key.
 */
package com.elnovio.commons.metadata.types;

import com.elnovio.commons.metadata.MetadataDependencies;

import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * This implementation resolves the entity type through the runtime metadata service and caches the result.
 */
public class EntityIntrinsicTypeReference<T extends Bean> implements EntityTypeReference<T> {
  private final String _fqn;
  private IEntityType _cachedValue;

  public EntityIntrinsicTypeReference(String fqn) {
    _fqn = fqn;
  }

  @Override
  public IEntityType get() {
    IEntityType result = _cachedValue;
    // A null result from the factory is not kept, so the lookup runs again on the next call.
    if (result == null) {
      // Only the part after the last dot goes to the factory; for example, "a.b.Contact" gives
      // "Contact". A name with no dot is used whole, since lastIndexOf returns -1.
      String relativeEntityName = _fqn.substring(_fqn.lastIndexOf('.') + 1);
      result = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(relativeEntityName);
      _cachedValue = result;
    }
    return result;
  }

  @Override
  public T newInstance(Bundle bundle) {
    return (T) bundle.newBeanInstance(this.get());
  }

  @Override
  public T newInstance(Bundle bundle, TypeKey subtype) {
    return (T) bundle.newBeanInstance(subtype.getEntityType());
  }

  @Override
  public String getName() {
    return _fqn;
  }
}
