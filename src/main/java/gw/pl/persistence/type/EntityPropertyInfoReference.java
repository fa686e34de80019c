package gw.pl.persistence.type;

import gw.entity.IEntityPropertyInfo;

/**
 * Refers to a property of one entity type; the property information is looked up on demand.
 */
public interface EntityPropertyInfoReference<T extends IEntityPropertyInfo> {

  T get();

  String getName();

}
