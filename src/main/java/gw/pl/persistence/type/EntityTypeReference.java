package gw.pl.persistence.type;

import com.elnovio.commons.metadata.types.IEntityTypeCache;

import gw.entity.TypeKey;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;

/**
 * Provides access to creation methods on an entity type.
 */
public interface EntityTypeReference<T extends Bean> extends IEntityTypeCache{

  /**
   * Both deprecated creation methods take the Bundle for the new bean, and the second also takes a
   * TypeKey.
   */
  @Deprecated
  T newInstance(Bundle bundle);

  @Deprecated
  T newInstance(Bundle bundle, TypeKey typeKey);

  /**
   * Returns the name of the entity type this refers to.
   */
  String getName();

}
