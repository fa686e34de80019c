package gw.pl.persistence.type;

import gw.entity.IEntityPropertyInfo;
import gw.lang.parser.CICS;
import gw.lang.reflect.IType;

/**
 * Refers to a property by name; the property information is looked up on the type given at run
 * time, so one reference serves an entity and all its subtypes.
 */
public interface DynamicEntityPropertyInfoReference<T extends IEntityPropertyInfo> {

  String getName();

  CICS getPropertyName();

  String getColumnName();

  T getProperty(IType type);

  T get(IType type);

}
